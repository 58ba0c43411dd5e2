/*
 * Adapter over a flat list of SettingItemBean, where each item's type string picks the view type:
 * "settingItem" gives 0, "placeHolder" 1, "settingLogout" 2 and anything else -1. Types other than
 * 0 and 2 inflate the placeholder layout and are bound with nothing. Every bound row is tagged
 * with its bean and shares one SettingClickHandler as its click listener. The activity uses
 * findItemById, refreshItem and removeItemById to update single rows without a full reload.
 */
package com.galtenor.kxqp.gs.ui.setting.v2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.widgets.DrawableTextView;
import com.galtenor.kxqp.gs.ui.setting.v2.bean.SettingItemBean;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.other.SwitchButton;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter {
    private SettingClickHandler clickListener;
    /**
     * The adapter's own list. setItems copies into it, so later changes to the caller's list are
     * not seen here.
     */
    private List<SettingItemBean> items = new ArrayList<>();

    public SettingAdapter(SettingClickHandler clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SettingViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        int layout;
        // View types 1 and -1 both fall through to the placeholder layout.
        if(viewType == 0) {
            layout = R.layout.op_setting_item;
        }else if(viewType == 2){
            layout = R.layout.op_setting_logout;
        }else{
            layout = R.layout.op_setting_placeholder;
        }
        View inflate = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new SettingViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((SettingViewHolder) holder, position);
    }

    /**
     * Placeholder and unknown types are left unbound.
     */
    public void bindHolder(SettingViewHolder holder, int position) {
        SettingItemBean item = items.get(position);
        if("settingItem".equals(item.type)){
            bindSettingItem(holder.itemView, item);
        }else if("settingLogout".equals(item.type)){
            bindLogoutItem(holder.itemView, item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void bindSettingItem(View itemView, SettingItemBean item) {
        itemView.setTag(item);
        itemView.setOnClickListener(clickListener);
        TextView tvTitle = itemView.findViewById(R.id.setting_item_title);
        TextView tvSubTitle = itemView.findViewById(R.id.setting_item_subtitle);
        TextView tvDesc = itemView.findViewById(R.id.setting_item_desc);
        TextView tvDetail = itemView.findViewById(R.id.setting_item_detail);
        // Title, subtitle and description are resource keys. If the key or the resolved text is
        // empty, that view is hidden; for example, desc = null gives text null, so the view is
        // GONE.
        String[] originTexts = {item.title, item.subTitle, item.desc};
        TextView[] textViews = {tvTitle, tvSubTitle, tvDesc};
        Context context = itemView.getContext();
        for(int i=0; i<textViews.length; i++){
            String text = null;
            if(!TextUtils.isEmpty(originTexts[i])){
                text = SwipeResourceUtil.getString(context, originTexts[i]);
            }
            TextView tv = textViews[i];
            if(!TextUtils.isEmpty(text)){
                tv.setText(text);
                tv.setVisibility(View.VISIBLE);
            }else{
                tv.setVisibility(View.GONE);
            }
        }
        // The end drawable is shown only when a name is set and the view is a DrawableTextView.
        // The title then becomes clickable on its own with the same handler and bean tag.
        if(!TextUtils.isEmpty(item.titleEndDrawableName) && tvTitle instanceof DrawableTextView){
            Drawable drawable = ResourceUtil2.getDrawable(context, item.titleEndDrawableName);
            ((DrawableTextView) tvTitle).setEndDrawable(drawable);
            tvTitle.setOnClickListener(clickListener);
            tvTitle.setTag(item);
        }else{
            //reset click listener and end drawable for view recycler
            if(tvTitle instanceof DrawableTextView){
                ((DrawableTextView) tvTitle).setEndDrawable(null);
            }
            tvTitle.setOnClickListener(null);
            tvTitle.setTag(null);
        }
        // The detail text is used as-is, without resource resolution.
        if(!TextUtils.isEmpty(item.detail)){
            tvDetail.setText(item.detail);
            tvDetail.setVisibility(View.VISIBLE);
        }else{
            tvDetail.setVisibility(View.GONE);
        }
        View rightArrow = itemView.findViewById(R.id.setting_item_right_arrow);
        SwitchButton switchButton = itemView.findViewById(R.id.setting_item_switch_button);
        // The switch is disabled, so it only displays item.switchChecked. A change has to come
        // from the row click followed by a rebind.
        switchButton.setEnabled(false);
        // Switch rows get a plain white background and no arrow. Other rows get the pressable
        // selector and the arrow.
        if(item.showSwitch){
            rightArrow.setVisibility(View.GONE);
            switchButton.setVisibility(View.VISIBLE);
            switchButton.setChecked(item.switchChecked);
            itemView.setBackgroundResource(R.drawable.white_bg);
        }else{
            rightArrow.setVisibility(View.VISIBLE);
            switchButton.setVisibility(View.GONE);
            itemView.setBackgroundResource(R.drawable.selector_account_list_item);
        }
        View newHint = itemView.findViewById(R.id.setting_item_new_hint);
        if(item.showNewHint){
            newHint.setVisibility(View.VISIBLE);
        }else{
            newHint.setVisibility(View.GONE);
        }
    }

    private void bindLogoutItem(View itemView, SettingItemBean item) {
        itemView.setTag(item);
        itemView.setOnClickListener(clickListener);
        TextView tvTitle = itemView.findViewById(R.id.setting_item_title);
        Context context = itemView.getContext();
        // The logout title is resolved without an empty check, unlike the setting rows.
        tvTitle.setText(SwipeResourceUtil.getString(context, item.title));
    }

    @Override
    public int getItemViewType(int position) {
        SettingItemBean item = items.get(position);
        int viewType;
        switch (item.type){
            case "settingItem":
                viewType = 0;
                break;
            case "placeHolder":
                viewType = 1;
                break;
            case "settingLogout":
                viewType = 2;
                break;
            default:
                viewType = -1;
                break;
        }
        return viewType;
    }

    public class SettingViewHolder extends RecyclerView.ViewHolder {

        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Replaces the whole list and rebinds every row.
     */
    public void setItems(List<SettingItemBean> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns the first item whose id matches, or null for an empty id or no match.
     */
    public SettingItemBean findItemById(String id){
        if(TextUtils.isEmpty(id)){
            return null;
        }
        SettingItemBean result = null;
        for(SettingItemBean item:items){
            if(id.equals(item.id)){
                result = item;
                break;
            }
        }
        return result;
    }

    public void refreshItem(SettingItemBean item){
        if(item == null){
            return;
        }
        // indexOf matches by equals. A row is refreshed only if the item is still in the list.
        int index = items.indexOf(item);
        if(index != -1){
            notifyItemChanged(index);
        }
    }

    public void removeItemById(String id) {
        if(TextUtils.isEmpty(id)){
            return;
        }
        int index = -1;
        // The search runs backwards, so if ids repeat, only the last matching item is removed.
        for(int i=items.size()-1; i>=0; i--){
            SettingItemBean item = items.get(i);
            if(id.equals(item.id)){
                index = i;
                break;
            }
        }
        if(index == -1){
            return;
        }
        items.remove(index);
        // Notifies only the removed position, so the rows after it shift up with an animation.
        notifyItemRemoved(index);
    }
}
