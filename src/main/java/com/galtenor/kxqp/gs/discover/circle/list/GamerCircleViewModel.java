package com.galtenor.kxqp.gs.discover.circle.list;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galtenor.kxqp.gs.bean.CircleBlogBean;

/**
 * The game circle's blog list. A blog changed on its detail screen (like, comment count) is posted
 * to blogUpdate, so that the lists showing it can redraw its row.
 */
public class GamerCircleViewModel extends ViewModel {

    public static final MutableLiveData<CircleBlogBean> blogUpdate = new MutableLiveData<>();
}
