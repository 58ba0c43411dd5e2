/*
 * Draws the footer of the search result list in one of three states, chosen from the card data.
 * While more pages exist it shows a loading state. Otherwise it shows either a "no more" notice
 * with a button to the submit page, or a no-result panel that lists third-party links. Clicks on
 * the submit button and on each link row both land in the single onClick, which tells them apart
 * by view id. A link click opens the ThirdLink stored in the row's tag, running it through
 * TimeErrorInterceptor first when the time check is enabled.
 */
package com.galtenor.kxqp.gs.ui.search.result.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.bitmap.ui.download.TimeErrorInterceptor;
import com.galtenor.kxqp.gs.ui.container.card.DefaultCard;
import com.galtenor.kxqp.gs.ui.container.refresh.CustomProgressBar;
import com.galtenor.kxqp.gs.ui.search.SubmitActivity;
import com.galtenor.kxqp.gs.ui.search.result.SearchResultFragment;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.util.ThirdLinkJumper;

import java.util.ArrayList;
import java.util.List;

public class LoadMoreCard extends DefaultCard implements View.OnClickListener {

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.search_result_loadmore, parent, false);
    }

    @Override
    public void bindView(View container, JSONObject data, int position) {
        View root = container.findViewById(R.id.load_more_progress_root);
        CustomProgressBar progressBar = root.findViewById(R.id.load_more_progress_bar);
        TextView title = root.findViewById(R.id.load_more_title);
        View commonDescRoot = container.findViewById(R.id.load_more_desc_root);
        View resultRoot = container.findViewById(R.id.search_no_result_root);

        // getBooleanValue gives false for a missing key, so absent data falls through to one of
        // the finished states.
        boolean hasMore = data.getBooleanValue("hasMore");
        // Each branch sets the visibility of all three roots, so a rebound view never keeps
        // another state's panel.
        if (hasMore) {
            root.setVisibility(View.VISIBLE);
            title.setText("正在加载中");
            progressBar.setVisibility(View.VISIBLE);
            commonDescRoot.setVisibility(View.GONE);
            resultRoot.setVisibility(View.GONE);
        } else {
            // loadMoreData is only read when there are no more pages; a null object or a false
            // showNoResult leads to the "no more" state.
            JSONObject loadMoreData = data.getJSONObject("loadMoreData");
            boolean showNoResult = false;
            List<ThirdLink> thirdLinkList = null;
            if (loadMoreData != null) {
                showNoResult = loadMoreData.getBooleanValue("showNoResult");
                if (showNoResult) {
                    // Unchecked cast: the stored value must already be a list of ThirdLink,
                    // because the adapter reads url and isOurSelf from each element.
                    thirdLinkList = (List<ThirdLink>) loadMoreData.get("thirdLinks");
                }
            }

            if (!showNoResult) {
                root.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                title.setText("没有更多了");
                commonDescRoot.setVisibility(View.VISIBLE);
                View submit = container.findViewById(R.id.load_more_tell_us);
                // The card itself is the listener; onClick routes this id to openSubmitPage.
                submit.setOnClickListener(this);

                resultRoot.setVisibility(View.GONE);
            } else {
                root.setVisibility(View.GONE);
                commonDescRoot.setVisibility(View.GONE);
                resultRoot.setVisibility(View.VISIBLE);
                RecyclerView rv = resultRoot.findViewById(R.id.search_no_result_recycler_view);
                // When ListUtil reports the list as empty, for example when showNoResult is true
                // but there is no thirdLinks key, the panel shows without the link list.
                if (!ListUtil.isEmpty(thirdLinkList)) {
                    rv.setVisibility(View.VISIBLE);
                    Context context = fragment.getContext();
                    rv.setLayoutManager(new LinearLayoutManager(context));
                    // A new layout manager and a new adapter are created on every bind.
                    NoResultLinkAdapter adapter = new NoResultLinkAdapter();
                    adapter.setLinks(thirdLinkList);
                    rv.setAdapter(adapter);
                } else {
                    rv.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        if (id == R.id.load_more_tell_us) {
            openSubmitPage();
        } else if (id == R.id.search_result_no_result_item_root) {
            openThirdLink(v);
        }
    }

    public void openSubmitPage() {
        // Only a SearchResultFragment host can supply the keyword, so any other host gets no
        // submit page.
        if(!(fragment instanceof SearchResultFragment)) return;

        Context context = fragment.getContext();
        String keyword = ((SearchResultFragment) fragment).getKeyword();
        Intent intent = new Intent(context, SubmitActivity.class);
        // The current search keyword is passed under the "search" extra for SubmitActivity to
        // read.
        intent.putExtra("search", keyword);
        context.startActivity(intent);

        // The slide transition is only applied when the fragment's context is an Activity.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.act_up_in, R.anim.act_up_out);
        }
    }

    /**
     * Holds its own list of links; setLinks replaces the contents and refreshes every row.
     */
    private class NoResultLinkAdapter extends RecyclerView.Adapter<NoResultLinkHolder> {

        private List<ThirdLink> links = new ArrayList<>();

        public void setLinks(List<ThirdLink> links) {
            this.links.clear();
            // ArrayList.addAll throws on null, so callers must pass a list; bindView only calls
            // this after its ListUtil check.
            this.links.addAll(links);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public NoResultLinkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_loadmore_no_result_item, parent, false);
            return new NoResultLinkHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull NoResultLinkHolder holder, int position) {
            View itemView = holder.itemView;
            ThirdLink link = links.get(position);
            // The link's url is what the row shows as its title.
            String linkTitle = link.url;
            int isOurSelf = link.isOurSelf;
            TextView titleView = itemView.findViewById(R.id.link_title);
            titleView.setText(linkTitle);
            View bottomLine = itemView.findViewById(R.id.bottom_line);
            View linkRecommend = itemView.findViewById(R.id.link_recommend_tv);
            // An isOurSelf value of 1 shows the recommend label, and any other value hides it.
            linkRecommend.setVisibility(isOurSelf == 1 ? View.VISIBLE : View.GONE);
            // Hides the divider on the last row only: with 3 links, rows 0 and 1 show it and row 2
            // does not.
            bottomLine.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
            // onClick finds the link through this tag, and only sends the click to openThirdLink
            // when the row's id is search_result_no_result_item_root.
            itemView.setTag(link);
            itemView.setOnClickListener(LoadMoreCard.this);
        }

        @Override
        public int getItemCount() {
            return links.size();
        }
    }

    private void openThirdLink(View view) {
        final Object tag = view.getTag();
        if (!(tag instanceof ThirdLink)) return;
        final Context context = fragment.getContext();

        Runnable run = new Runnable() {

            @Override
            public void run() {
                if(tag instanceof ThirdLink){
                    ThirdLinkJumper.jumpWithInstall((ThirdLink) tag, context, "SearchLoadMoreCard");
                }
            }
        };

        // The interceptor is used only when the global_config disable flag is false, TimeUtil
        // reports no time error and the network is connected; otherwise the jump runs at once.
        boolean enableCheck = !SharedPrefsHelper.open(context, "global_config")
                .getBoolean("sp_disable_time_error_not_notice", false)
                && !TimeUtil.isTimeError(context)
                && NetworkStateUtils.isNetworkConnected(context);
        if (enableCheck) {
            // The interceptor is handed the jump as its runnable instead of it running directly.
            new TimeErrorInterceptor(context, run).run();
        } else {
            run.run();
        }
    }

    /**
     * A plain holder; onBindViewHolder looks up the child views by id on every bind.
     */
    private class NoResultLinkHolder extends RecyclerView.ViewHolder {

        public NoResultLinkHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
