/*
 * Builds a tappable card that shows a horizontal row of benefit entries taken from the "items"
 * list of its JSON model. A private adapter maps each entry's "title" and "icon" names to string
 * and drawable resources. The list setup is created on the first bind and reused after that. When
 * the new VIP style is on, the card hides its title label, shows the top divider, puts 16dp above
 * and below the list and makes the bottom divider 1dp tall. Tapping anywhere on the card opens the
 * VIP detail activity.
 */
package com.galtenor.kxqp.gs.ui.pay.member.card;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.component.common.AssetJsonReader;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.ui.pay.ActivityVipDetail;
import com.galtenor.kxqp.gs.ui.pay.member.card.base.BaseMemberAdapter;
import com.galtenor.kxqp.gs.ui.pay.member.card.base.ItemSpaceDecoration;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

public class BenefitCard extends BaseCardFragment implements View.OnClickListener {

    /**
     * Stays null until the first bindView. It is then kept, so later binds only swap the items and
     * do not rebuild the RecyclerView setup.
     */
    private BenefitAdapter adapter;

    @Override
    public View createView(ViewGroup parent, LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.vip_member_benefit_card, parent, false);
    }

    @Override
    public void bindView(View view, JSONObject model, int pos) {
        RecyclerView recyclerView = view.findViewById(R.id.vip_member_benefit_recycler_view);
        View label = view.findViewById(R.id.vip_member_benefit_title);
        if (AbTestConfig.isNewVipStyle()) {
            View hr1 = view.findViewById(R.id.bottom_hr);
            View hr2 = view.findViewById(R.id.top_hr);
            label.setVisibility(View.GONE);
            hr2.setVisibility(View.VISIBLE);
            // The cast assumes the RecyclerView sits in a parent whose layout params carry
            // margins; any other params type throws ClassCastException.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            // The chained assignment sets both margins to the same pixel value, converted from
            // 16dp for the current screen density.
            lp.bottomMargin = lp.topMargin = DensityUtil.dp2px(view.getContext(), 16f);
            recyclerView.setLayoutParams(lp);
            ViewGroup.LayoutParams lp2 = hr1.getLayoutParams();
            lp2.height = DensityUtil.dp2px(view.getContext(), 1f);
            hr1.setLayoutParams(lp2);
        } else {
            label.setVisibility(View.VISIBLE);
        }
        // This guard matters because addItemDecoration adds to a list. Without it, each rebind
        // would stack one more 12dp decoration and widen the gaps.
        if (adapter == null) {
            Context context = view.getContext();
            adapter = new BenefitAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            int spacingSmall = AssetJsonReader.dpToPx(context, 12.0F);
            recyclerView.addItemDecoration(new ItemSpaceDecoration(spacingSmall));
            recyclerView.setAdapter(adapter);
        }
        // The cast is unchecked, so "items" must hold JSONObject entries. Any other element type
        // fails only later, when the adapter reads an entry.
        List<JSONObject> benefits = (List<JSONObject>) model.get("items");
        adapter.setItems(benefits);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The context comes from the host fragment's activity rather than the clicked view.
        Context context = this.fragment.getActivity();
        Intent intent = new Intent(context, ActivityVipDetail.class);
        context.startActivity(intent);
    }

    @Override
    public String getType() {
        return "member-benefit";
    }

    /**
     * Each item's layout and fields are read from one JSONObject per position, as supplied through
     * setItems.
     */
    private class BenefitAdapter extends BaseMemberAdapter {

        @Override
        public int getLayoutId() {
            return R.layout.vip_member_benefit_item;
        }

        @Override
        public void bindItem(View itemView, JSONObject json, int pos) {
            // Null views or entries are skipped, so a bad entry leaves its row unbound and does
            // not crash.
            if (itemView == null || json == null) {
                return;
            }
            ImageView icon = itemView.findViewById(R.id.vip_member_benefit_item_icon);
            TextView title = itemView.findViewById(R.id.vip_member_benefit_item_title);
            String name = json.getString("title");
            String iconText = json.getString("icon");

            Context context = itemView.getContext();
            // "icon" holds a drawable resource name, not a URL. The name is looked up at runtime
            // in the app's resources.
            int resId = ResourceUtil2.getDrawableId(context, iconText);
            icon.setImageResource(resId);

            // "title" is likewise a string resource name, resolved into display text here.
            title.setText(ResourceUtil2.getStringByName(context, name));
        }

        /**
         * Partial updates are ignored, so an entry changes only when the whole item list is
         * rebound.
         */
        @Override
        public void bindPartial(View itemView, int pos, String action) {
            //no update
        }
    }
}
