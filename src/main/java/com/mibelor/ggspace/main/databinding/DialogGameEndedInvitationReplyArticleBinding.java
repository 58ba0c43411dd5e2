/*
 * Implements ViewBinding with one private ConstraintLayout root field, which getRoot returns to
 * its callers unchanged.
 */
package com.mibelor.ggspace.main.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class DialogGameEndedInvitationReplyArticleBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
