/*
 * Exposes the RelativeLayout in albumListItemRoot as the binding root. getRoot returns the same
 * instance as getAlbumListItemRoot.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class AlbumListItemBinding implements ViewBinding {
  private RelativeLayout albumListItemRoot;

  public RelativeLayout getAlbumListItemRoot() {
    return albumListItemRoot;
  }

  @Override
  public View getRoot() {
    return this.getAlbumListItemRoot();
  }
}
