/*
 * Base for phone-reset fragments: they must offer a quit confirmation and show or hide a loading
 * message.
 */
package com.galtenor.kxqp.gs.user;

import com.galtenor.kxqp.gs.base.BaseLazyFragment;

public abstract class FragmentResetPhoneBase extends BaseLazyFragment {
    abstract void showQuitConfirm();

    abstract void showLoading(String msg);

    abstract void hideLoading();
}
