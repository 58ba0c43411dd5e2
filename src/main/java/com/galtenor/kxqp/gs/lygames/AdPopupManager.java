/*
 * Process-wide holder for one popup callback and one dismiss listener, so code that raises show,
 * hide, close or dismiss events can reach whoever registered last without holding a reference to
 * it. Each setter replaces the previous receiver, and each notify method does nothing when none is
 * registered.
 */
package com.galtenor.kxqp.gs.lygames;

public class AdPopupManager {
    private static AdPopupManager instance;

    private AdPopupManager() {
    }

    /**
     * Creates the single instance lazily on first call; the second null check inside the lock
     * stops two threads from both constructing it.
     */
    public static AdPopupManager getInstance() {
        if (instance == null) {
            synchronized (AdPopupManager.class) {
                if (instance == null) {
                    instance = new AdPopupManager();
                }
            }
        }
        return instance;
    }

    private PopupCallback callback;
    public void notifyShow() {
        if (callback != null) {
            callback.onShow();
        }
    }

    public void notifyHide() {
        if (callback != null) {
            callback.onHide();
        }
    }

    public void notifyClose() {
        if (callback != null) {
            callback.onClose();
        }
    }

    public void setCallback(PopupCallback callback) {
        this.callback = callback;
    }

    public interface PopupCallback {
        void onShow();
        void onHide();
        void onClose();
    }

    private DismissListener dismissListener;
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void dismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public interface DismissListener {
        void onDismiss();
    }
}
