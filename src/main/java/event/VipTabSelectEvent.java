package event;

/**
 * Posted on the app's event bus when a tab of the VIP group page is selected while a skin
 * (or the Project Moon variant) styles the page, for the parts the skin colours.
 */
public class VipTabSelectEvent {

    public final int position;

    public VipTabSelectEvent(int position) {
        this.position = position;
    }
}
