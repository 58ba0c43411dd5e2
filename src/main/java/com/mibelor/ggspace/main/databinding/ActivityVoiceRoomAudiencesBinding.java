/*
 * Exposes the ConstraintLayout in voiceRoomAudiencesRoot as the binding root. getRoot delegates to
 * getVoiceRoomAudiencesRoot, so the typed and untyped accessors return one view.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityVoiceRoomAudiencesBinding implements ViewBinding {
  private ConstraintLayout voiceRoomAudiencesRoot;

  public ConstraintLayout getVoiceRoomAudiencesRoot() {
    return voiceRoomAudiencesRoot;
  }

  @Override
  public View getRoot() {
    return this.getVoiceRoomAudiencesRoot();
  }
}
