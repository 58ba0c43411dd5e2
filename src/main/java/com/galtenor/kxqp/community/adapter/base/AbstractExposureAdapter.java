/*
 * Base RecyclerView adapter that holds one CommentExposureTracker for its rows. The first call to
 * track creates the tracker and later calls reconfigure that same instance through setup, so
 * exposureTracker stays null until track has run at least once.
 */
package com.galtenor.kxqp.community.adapter.base;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.galtenor.kxqp.community.helper.CommentExposureTracker;

import io.reactivex.disposables.CompositeDisposable;

public abstract class AbstractExposureAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
  protected CommentExposureTracker exposureTracker;

  public void track(@NonNull PageDes pageDes,
                    boolean enable, ViewTrackerRxBus rxBus,
                    @NonNull CompositeDisposable disposables) {
    if (exposureTracker == null) {
      exposureTracker = new CommentExposureTracker(pageDes, enable, rxBus, disposables);
    } else {
      exposureTracker.setup(pageDes, enable, rxBus, disposables);
    }
  }
}
