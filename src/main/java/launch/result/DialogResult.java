package launch.result;

import com.mibelor.bytedancebi.bean.BiEventDialogShow;

/**
 * Told by the launch dialogs of DialogHelper that a dialog was shown, with the event that describes
 * it and whether the caller should report that event.
 */
public interface DialogResult {
    void onDialogShow(boolean report, BiEventDialogShow event);
}
