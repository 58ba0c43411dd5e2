/*
 * Adapts View clicks to a Listener callback that receives the clicked view plus the constant
 * source id given at construction, letting one listener handle several views.
 */
package com.mibelor.lysdk.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    
    
    
    public OnClickListener(Listener listener, int sourceId) {
        this.mListener = listener;
        this.mSourceId = sourceId;
    }
    
    
    
    public interface Listener {
        void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0);
    }

    
    final Listener mListener;
    final int mSourceId;
    

    
    @Override
    public void onClick(android.view.View callbackArg_0) {
        mListener._internalCallbackOnClick(mSourceId , callbackArg_0);
        
    }
}
