/*
 * Vip page card that shows member benefits in one of two layouts, chosen on each bind by the ab
 * field of the card's JSON. The default layout fills one RecyclerView from items, arranged by the
 * VipStatus style flags; the GC-1 layout fills two vertical lists from accBenefit and
 * otherBenefit, each row pairing a free and a vip entry. Both inner adapters resolve icons and
 * text by resource name, and tapping the card in the default layout opens ActivityVipDetail.
 */
package com.galtenor.kxqp.gs.ui.pay.member.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.pay.ActivityVipDetail;
import com.galtenor.kxqp.gs.ui.pay.member.card.base.BaseMemberAdapter;
import com.galtenor.kxqp.gs.ui.pay.member.card.base.ItemHorizontalSpaceDecoration;
import com.galtenor.kxqp.gs.ui.pay.member.card.base.ItemSpaceDecoration;
import com.galtenor.kxqp.gs.util.DensityHelper;
import com.galtenor.kxqp.swipe.util.ResourceHelper;

import java.util.List;

import display.DisplayHelper;
import shape.ShapeDrawableHelper;
import vip.VipStatus;
import vipcard.BaseVipCard;

public class MemberBenefitCard extends BaseVipCard implements View.OnClickListener {

    /**
     * Created on the first default bind and reused afterwards, which is what keeps the layout
     * manager and item decorations from being set up again.
     */
    public MemberBenefitAdapter benefitAdapter;
    public MemberBenefitGcAdapter accBenefitAdapter;
    public MemberBenefitGcAdapter otherBenefitAdapter;

    @Override
    public View createView(ViewGroup parent, LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.vip_member_benefit_card, parent, false);
    }

    @Override
    public void bindView(View root, JSONObject obj, int position) {
        if (obj == null){
            return;
        }

        // Literal-first equals, so a missing ab value picks the default layout.
        if ("GC-1".equals(obj.getString("ab"))){
            bindAbgcBenefit(root, obj, position);
        }else{
            bindDefaultBenefit(root, obj, position);
        }
    }

    /**
     * 默认权益界面
     */
    public void bindDefaultBenefit(View view, JSONObject obj, int position) {
        LinearLayout linearLayout1 = view.findViewById(R.id.ll_benefit_default);
        LinearLayout linearLayout2 = view.findViewById(R.id.ll_benefit_abgc);

        // Both layouts live in one inflated view and the other branch flips these two, so each
        // bind must set both.
        linearLayout1.setVisibility(View.VISIBLE);
        linearLayout2.setVisibility(View.GONE);
        RecyclerView recyclerView = view.findViewById(R.id.vip_member_benefit_recycler_view);
        View title = view.findViewById(R.id.vip_member_benefit_title);

        // Compact style hides the title, shows the top divider and gives the list 4 dp top and
        // bottom margins; the bottom divider is then hidden in four-column style or set to 1 dp
        // high otherwise.
        if (VipStatus.isCompactStyle()){
            View bottomHr = view.findViewById(R.id.bottom_hr);
            View topHr = view.findViewById(R.id.top_hr);
            title.setVisibility(View.GONE);
            topHr.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams)recyclerView.getLayoutParams();
            marginLp.bottomMargin = marginLp.topMargin = DensityHelper.dpToPx(view.getContext(), 4);
            recyclerView.setLayoutParams(marginLp);
            if (VipStatus.isFourColumnStyle()) {
                bottomHr.setVisibility(View.GONE);
            } else {
                ViewGroup.LayoutParams lp = bottomHr.getLayoutParams();
                lp.height = DensityHelper.dpToPx(view.getContext(), 1);
                bottomHr.setLayoutParams(lp);
            }
        }else{
            title.setVisibility(View.VISIBLE);
        }
        // Runs only once per card, so the style flags are read at first bind; a later flag change
        // keeps the first layout manager, and addItemDecoration here is not repeated.
        if (benefitAdapter == null){
            Context context = view.getContext();
            benefitAdapter = new MemberBenefitAdapter();
            RecyclerView.LayoutManager layoutManager;
            // Two-row is checked first, so when both flags are set the list is a two-row
            // horizontal grid, not four columns.
            if (VipStatus.isTwoRowStyle()) {
                layoutManager = new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false);
                // The same 1 dp value pads the list ends and spaces the items; the four-column
                // case below uses 6 dp for both.
                int p = DisplayHelper.dpToPx(context, 1);
                recyclerView.setPadding(p, recyclerView.getPaddingTop(), p, recyclerView.getPaddingBottom());
                recyclerView.addItemDecoration(new ItemHorizontalSpaceDecoration(p));
            } else if (VipStatus.isFourColumnStyle()) {
                layoutManager = new GridLayoutManager(context, 4);
                int p = DisplayHelper.dpToPx(context, 6);
                recyclerView.setPadding(p, recyclerView.getPaddingTop(), p, recyclerView.getPaddingBottom());
                recyclerView.addItemDecoration(new ItemHorizontalSpaceDecoration(p));
            } else {
                // Fallback: one horizontal row with 12 dp between items.
                layoutManager = new LinearLayoutManager(context);
                ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.addItemDecoration(new ItemSpaceDecoration(DisplayHelper.dpToPx(context, 12)));
            }
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(benefitAdapter);
        }
        // items is read as a List of JSONObject with no check of its type.
        List<JSONObject> items = (List<JSONObject>) obj.get("items");
        benefitAdapter.setData(items);
        // The whole card opens the detail page through onClick; the GC-1 branch neither sets nor
        // clears this listener.
        view.setOnClickListener(this);
    }

    /**
     * 适用于AB测试分支GC-1的界面
     */
    public void bindAbgcBenefit(View view, JSONObject obj, int position){
        // Returns without touching visibility when any input is missing; getString yields null for
        // an absent key, so both benefit lists must be present.
        if (view == null || obj == null || fragment == null || fragment.getActivity() == null
            || obj.getString("accBenefit") == null || obj.getString("otherBenefit") == null){
            return;
        }
        LinearLayout linearLayout1 = view.findViewById(R.id.ll_benefit_default);
        LinearLayout linearLayout2 = view.findViewById(R.id.ll_benefit_abgc);

        linearLayout1.setVisibility(View.GONE);
        linearLayout2.setVisibility(View.VISIBLE);
        FragmentActivity context = fragment.getActivity();
        RecyclerView recyclerView1 = view.findViewById(R.id.recyclerView1);
        RecyclerView recyclerView2 = view.findViewById(R.id.recyclerView2);
        TextView textView = view.findViewById(R.id.tv_other_benefits_label);
        List<JSONObject> data1 = (List<JSONObject>) obj.get("accBenefit");
        List<JSONObject> data2 = (List<JSONObject>) obj.get("otherBenefit");

        //初始化界面
        textView.setBackground(
            ShapeDrawableHelper.Builder.create(context)
                .color(Color.parseColor("#F4F4F4"))
                .corners(0F,0F,0F,8F)
                .build());
        // Layout managers are built anew on every bind, while the two adapters below are created
        // once and reused.
        RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(context, RecyclerView.VERTICAL,false);
        recyclerView1.setLayoutManager(layoutManager1);
        RecyclerView.LayoutManager layoutManager2 = new LinearLayoutManager(context, RecyclerView.VERTICAL,false);
        recyclerView2.setLayoutManager(layoutManager2);

        // Adapters survive across binds, so repeated binds only swap data through setData.
        if (accBenefitAdapter == null){
            accBenefitAdapter = new MemberBenefitGcAdapter();
        }
        if (otherBenefitAdapter == null){
            otherBenefitAdapter = new MemberBenefitGcAdapter();
        }
        recyclerView1.setAdapter(accBenefitAdapter);
        recyclerView2.setAdapter(otherBenefitAdapter);

        //数据更新
        if (data1 != null){
            accBenefitAdapter.setData(data1);
        }
        if (data2 != null){
            otherBenefitAdapter.setData(data2);
        }
    }

    @Override
    public String getType() {
        return "member-benefit";
    }

    @Override
    public void onClick(View v) {
        // Records the tap, then starts ActivityVipDetail from the activity of the inherited
        // fragment field.
        Tracker.onClick(v);
        Context context = fragment.getActivity();
        Intent intent = new Intent(context, ActivityVipDetail.class);
        context.startActivity(intent);
    }


    public static class MemberBenefitAdapter extends BaseMemberAdapter{

        @Override
        public int getLayoutId() {
            return R.layout.vip_member_benefit_item;
        }

        /**
         * Item taps get no handling here.
         */
        @Override
        public void onItemClick(View holder, int position, String data) {

        }

        @Override
        public void bindItem(@NonNull View holder, JSONObject data, int position) {
            if (holder == null || data == null){
                return;
            }
            ImageView imageView = holder.findViewById(R.id.vip_member_benefit_item_icon);
            TextView textView = holder.findViewById(R.id.vip_member_benefit_item_title);

            // In four-column style, unless two-row also applies, each item is widened to
            // MATCH_PARENT so it fills its grid cell; the check avoids rewriting a width that is
            // already set.
            if (!VipStatus.isTwoRowStyle() && VipStatus.isFourColumnStyle()) {
                if (holder.getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT) {
                    holder.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }

            String title = data.getString("title");
            String icon = data.getString("icon");

            Context context = holder.getContext();
            // icon and title hold resource names, not ids; ResourceHelper turns them into a
            // drawable id and a string at runtime.
            imageView.setImageResource(ResourceHelper.getDrawableId(context, icon));
            textView.setText(ResourceHelper.getString(context, title));
        }
    }

    public static class MemberBenefitGcAdapter extends BaseMemberAdapter{

        @Override
        public int getLayoutId() {
            return R.layout.item_member_benefit;
        }

        @Override
        public void onItemClick(View holder, int position, String data) {}

        @Override
        public void bindItem(@NonNull View holder, JSONObject data, int position) {
            if (holder == null || data == null){
                return;
            }
            Context context = holder.getContext();
            TextView tvFree = holder.findViewById(R.id.tv_benefit_free_title);
            TextView tvVip = holder.findViewById(R.id.tv_benefit_vip_title);
            ImageView imageViewFree = holder.findViewById(R.id.iv_free);
            ImageView imageViewVip = holder.findViewById(R.id.iv_vip);

            // Each row reads four keys: a title and an icon for the free side, and a title and an
            // icon for the vip side, all resolved by resource name.
            String free = data.getString("accFreeTitle");
            String vip = data.getString("accVipTitle");
            String imgFree = data.getString("accFreeIcon");
            String imgVip = data.getString("accVipIcon");

            tvFree.setText(ResourceHelper.getString(context, free));
            tvVip.setText(ResourceHelper.getString(context, vip));
            imageViewFree.setImageResource(ResourceHelper.getDrawableId(context, imgFree));
            imageViewVip.setImageResource(ResourceHelper.getDrawableId(context, imgVip));
        }
    }
}
