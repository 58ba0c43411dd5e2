/*
 * Declares the follow-list presenter and view pair; the presenter pushes a list of FollowUserItem
 * into the view through setData.
 */
package com.galtenor.kxqp.gs.discover.circle.follow;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.FollowUserItem;

import java.util.List;

public class FollowContract {

    public interface FollowListPresenter extends BasePresenter {

    }

    public interface FollowListView {

        void setData(List<FollowUserItem> data);
    }
}
