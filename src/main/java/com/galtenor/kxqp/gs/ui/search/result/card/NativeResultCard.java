/*
 * Renders a search-native card with an icon, a title, and a button whose label and action follow
 * the app's downloadStatus. bindView stores the root in itemView before calling bindAppButton,
 * which reads the button from it and sets the tag on it. Clicking the card opens the
 * GaltenorAppInfo kept in the tag. Clicking the button either starts an import or launches the
 * app. Both go through the SearchItemCallback obtained from a SearchResultHost fragment.
 */
package com.galtenor.kxqp.gs.ui.search.result.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventAppButtonClick;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.gs.bean.SearchBean;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.component.searchresult.SearchItemCallback;
import com.galtenor.kxqp.gs.ui.component.searchresult.SearchResultHost;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.util.GlideUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.ToastUtil;

public class NativeResultCard extends BaseCardFragment implements View.OnClickListener {
    /**
     * Root of the most recently bound view; bindAppButton depends on bindView setting it first.
     */
    private View itemView;

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.search_result_native_layout, parent, false);
    }

    @Override
    public void bindView(View container, JSONObject data, int position) {
        itemView = container;
        ImageView imageView = container.findViewById(R.id.search_result_native_image);
        TextView title = container.findViewById(R.id.search_result_native_title);
        Object dataObj = data.get("searchBean");
        // A missing or non-SearchBean value returns before the click listener and button are
        // bound.
        if(!(dataObj instanceof SearchBean)) return;

        SearchBean userInfo = (SearchBean) dataObj;
        GlideUtil.loadIcon(imageView.getContext(), userInfo.getIcon(), imageView);
        title.setText(userInfo.getTitle());
        container.setOnClickListener(this);
        bindAppButton(userInfo, position);
    }

    public void bindAppButton(SearchBean searchBean, int position){
        SearchItemCallback itemCallback = getSearchListener();
        // Without a host callback, the button keeps whatever label, state and tag it already had.
        if(itemCallback == null) return;
        Context context = fragment.getContext();
        TextView importButton = itemView.findViewById(R.id.search_result_native_import_app);
        final GaltenorAppInfo appInfo = searchBean.getAppInfo(context);
        // Runs before the BI event is built, and that event takes fromPage, fromPageArea and
        // fromPageAreaPosition from appInfo.
        appInfo.exchangePageDes(getPageDes(), position);
        itemView.setTag(appInfo);

        BiEventAppButtonClick biEvent = BiUploadHelper.buildAppButtonClick(appInfo,
                appInfo.fromPageAreaPosition, appInfo.fromPage, appInfo.fromPageArea);
        // The callback's button name is stored in the event's keyword_search field.
        biEvent.keyword_search = itemCallback.getButtonName();
        final AppButtonDisplayResult result = new AppButtonDisplayResult();
        //可打开
        if (appInfo.downloadStatus == 8 || appInfo.downloadStatus == 1){
            importButton.setEnabled(true);
            importButton.setText(R.string.state_open);
            result.appButtonTextFunction.function = "打开";
            result.text = context.getString(R.string.state_open);
        } else if (appInfo.downloadStatus == 0){//未导入
            importButton.setEnabled(true);
            result.appButtonTextFunction.function = "导入应用";
            result.text = "导入";
            importButton.setText(result.text);
        } else {
            importButton.setEnabled(false);
            importButton.setText(R.string.state_importing);
        }

        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                SearchItemCallback itemCallback = getSearchListener();
                if(itemCallback == null) return;

                // downloadStatus is read when the button is clicked, not when it was bound, so a
                // status that changed since binding decides the branch.
                if (appInfo.downloadStatus == 0) {
                    result.exchangeInfo(biEvent);
                    BiUploadHelper.getInstance().reportAppButtonClick(biEvent);
                    itemCallback.onItemImport(appInfo);
                    // Only the label changes to importing here; the button stays enabled until the
                    // next bind.
                    importButton.setText(R.string.state_importing);
                    ToastUtil.showToast(context, context.getString(R.string.importing));
                } else {
                    // When the status is non-zero and the app is not installed, the button is
                    // disabled and nothing is reported.
                    if(appInfo.isInstalled()){
                        BiUploadHelper.getInstance().reportAppLaunchWithArea(context, getPageDes().firstPage, 1, appInfo);
                        itemCallback.onItemAction(context, 1, appInfo);
                    } else {
                        importButton.setEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        Object object = view.getTag();
        // Only the tag set in bindAppButton can open an app; a card bound without a callback never
        // gets that tag from this bind.
        if (!(object instanceof GaltenorAppInfo)) return;

        SearchItemCallback itemCallback = getSearchListener();
        if(itemCallback != null){
            itemCallback.onItemOpen((GaltenorAppInfo) object);
        }
    }

    private SearchItemCallback getSearchListener() {
        // Returns null when the host fragment is not a SearchResultHost; every caller checks for
        // null.
        if(!(fragment instanceof SearchResultHost)) return null;
        return ((SearchResultHost) fragment).getItemCallback();
    }

    @Override
    public String getType() {
        return "search-native";
    }
}
