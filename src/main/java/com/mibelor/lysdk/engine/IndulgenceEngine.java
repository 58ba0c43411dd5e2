/*
 * Engine whose run posts a navigation to IndulgenceFragment carrying an IndulgenceEvent that wraps
 * this engine; the stub view model must be set before run.
 */
package com.mibelor.lysdk.engine;

import com.mibelor.lysdk.app.IndulgenceFragment;
import com.mibelor.lysdk.engine.event.IndulgenceEvent;

public class IndulgenceEngine extends Engine {


    @Override
    public void setStubViewModel(StubViewModel stubViewModel) {
        // Only delegates to Engine; the override adds no behaviour of its own.
        super.setStubViewModel(stubViewModel);
    }

    @Override
    public void run() {
        getStubViewModel().postNavigation(new IndulgenceEvent(this), IndulgenceFragment.class);
    }
}
