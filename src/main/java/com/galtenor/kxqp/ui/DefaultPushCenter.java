/*
 * Minimal push center that shows only the notify push type and leaves both view hooks empty. It
 * opens items through a click handler, creating one from PushItemClickFactory on first open when
 * none was injected.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;

import com.android.spush.PushItem;
import com.android.spush.handle.click.PushItemClickFactory;

import java.util.ArrayList;
import java.util.List;

public class DefaultPushCenter extends BasePushCenter {
    @Override
    protected void onInitView() {

    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected Class<? extends Activity> getTargetActivityClass() {
        return null;
    }

    @Override
    protected List<String> getPushTypes() {
        return new ArrayList<String>() {{
            add("notify");
        }};
    }

    @Override
    public void onItemOpen(PushItem item) {
        // Created once here and reused for every later open.
        if (clickHandler == null) {
            clickHandler = PushItemClickFactory.createHandler(activity);
        }
        clickHandler.handlePushItem(item);
    }
}
