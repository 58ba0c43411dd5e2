/*
 * Carries the launching Intent for an activity result. Once FragmentHost registers it with the
 * manager's result dispatcher, it receives the result through dispatchResult and publishes it as
 * an ActivityResultEvent on its observable. The handled flag lets observers mark a result as
 * consumed.
 */
package com.zero.support.core.app;

import android.content.Intent;

import com.zero.support.core.observable.Observable;

public class ActivityResultModel<T> extends ModelBinder {
    private volatile Intent data;
    private volatile int resultCode;
    private boolean handled;
    private final Observable<ActivityResultEvent> observable = new Observable<>();
    private Intent intent;

    public ActivityResultModel(Intent intent) {
        super();
        this.intent = intent;
    }

    public void setHandled(boolean handled) {this.handled = handled;}

    public boolean getHandled() {return handled;}

    /**
     * Stores the result before dispatching and clears handled, so observers read the new data and
     * each result starts unhandled.
     */
    void dispatchResult(int resultCode, Intent data) {
        this.data = data;
        this.resultCode = resultCode;
        this.handled = false;
        observable.dispatch(new ActivityResultEvent(this, resultCode, data));
    }

    public Observable<ActivityResultEvent> getObservable() {
        return observable;
    }

    public Intent getIntent() {
        return intent;
    }


    @Override
    public String toString() {
        return "ActivityResultModel{" +
                "data=" + data +
                ", resultCode=" + resultCode +
                ", observable=" + observable +
                ", intent=" + intent +
                '}';
    }
}
