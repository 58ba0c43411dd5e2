/*
 * Lists app comments on a LoadingStateAdapter and uses middle-sized error and empty layouts in
 * place of the base ones. Each row is an AppCommentPersonalHomeView, wired once to the shared
 * callback and download listener and then filled by position on bind. Diffing matches comments by
 * id and compares contents with equals. Exposure goes to a CommentExposureTracker set up through
 * updateCommentHelper.
 */
package com.galtenor.kxqp.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.helper.CommentExposureTracker;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.widgets.AppCommentPersonalHomeView;
import com.galtenor.kxqp.community.widgets.AppInfoView;

import io.reactivex.disposables.CompositeDisposable;

public class AppCommentPersonalHomeAdapter extends LoadingStateAdapter<AppComment> {
    /**
     * Null until updateCommentHelper is first called, so rows bound before then report no
     * exposure.
     */
    private CommentExposureTracker commentHelper;
    private final AppCommentPersonalHomeView.PersonalHomeCallback clickCallback;
    /**
     * Passed to each holder's view when the holder is constructed.
     */
    private AppInfoView.DownloadClickListener downloadListener;

    private static class CommentDiff extends PayloadItemCallback<AppComment> {

        @Override
        public boolean areItemsTheSame(AppComment oldItem, AppComment newItem) {
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(AppComment oldItem, AppComment newItem) {
            return oldItem.equals(newItem);
        }
    }

    public void updateCommentHelper(PageDes pageDes, boolean enableTracker, ViewTrackerRxBus trackerBus, CompositeDisposable compositeDisposable) {
        // Reuses one tracker across calls, and holders read this field at bind time, so existing
        // holders pick up the new settings.
        if (commentHelper == null) {
            commentHelper = new CommentExposureTracker(pageDes, enableTracker, trackerBus, compositeDisposable);
        } else {
            commentHelper.setup(pageDes, enableTracker, trackerBus, compositeDisposable);
        }
    }

    public AppCommentPersonalHomeAdapter(AppCommentPersonalHomeView.PersonalHomeCallback clickCallback) {
        super(new CommentDiff());
        this.clickCallback = clickCallback;
    }

    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_comment_personal_home, parent, false);
        return new PersonalHomeViewHolder(view);
    }

    @Override
    protected int getErrorLayoutRes() {
        return R.layout.view_load_error_middle;
    }

    @Override
    protected int getEmptyLayoutRes() {
        return R.layout.view_load_empty_middle;
    }

    class PersonalHomeViewHolder extends LoadingStateViewHolder {
        private final AppCommentPersonalHomeView homeView;

        public PersonalHomeViewHolder(View itemView) {
            super(itemView);
            homeView = itemView.findViewById(R.id.v_comment);
            homeView.setOnClickCallback(clickCallback);
            homeView.setDownLoadWrapperClickListener(downloadListener);
        }

        @Override
        protected void bindData(int position) {
            // A null item returns without clearing, so the holder keeps showing what it last
            // bound.
            AppComment data = getItem(position);
            if (data == null) {
                return;
            }
            homeView.setData(data);
            if (commentHelper != null) {
                // Exposure uses the adapter position as the index.
                commentHelper.exposeComment(itemView, data, position);
            }
        }
    }
}
