/*
 * Renders an "app-item" card as an icon and a title from its JSON, and keeps that JSON as the view
 * tag. A click reads url, package and title back from the tag and shows a jump confirmation
 * dialog. Confirming opens the url in CommonWebViewActivity and reports an entrance click with the
 * page descriptor, position and package.
 */
package com.galtenor.kxqp.gs.ui.game_mall.fragment.v2.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.bitmap.model.Entrance;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.component.common.ImageLoadHelper;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.ui.common.RoundCornerImageView;

public class AppItemRenderer extends BaseCardFragment implements View.OnClickListener {
    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.recharge_game_item2, parent, false);
    }

    @Override
    public void bindView(View view, JSONObject json, int position) {
        RoundCornerImageView gameIcon = view.findViewById(R.id.recharge_game_icon);
        TextView gameName = view.findViewById(R.id.recharge_game_name);
        view.setOnClickListener(this);
        ImageLoadHelper.loadImage(gameName.getContext(), json.getString("apkicon"), gameIcon);
        gameName.setText(json.getString("title"));
        // onClick reads the card data back from this tag; with any other tag type the click does
        // nothing.
        view.setTag(json);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        Object o = v.getTag();
        if (o instanceof JSONObject) {
            // The inherited fragment supplies the activity that hosts the dialog, so without it no
            // dialog is shown.
            if (fragment == null) return;
            JSONObject json = (JSONObject) o;
            final String url = json.getString("url");
            String pkg = json.getString("apkpkg");
            final String title = json.getString("title");
            DialogUtil.showJumpDialog(fragment.getActivity(), new ContainerDialog.OnButtonClickListener() {
                @Override
                public void onClick(DialogFragment fragment) {
                    if (fragment != null) {
                        fragment.dismiss();
                    }

                    CommonWebViewActivity.startActivity(v.getContext(), url);

                    PageDes des = getPageDes();
                    // The descriptor's firstPage and secondArea become the report's title and
                    // sub-module code, with "网页链接" as the entrance kind.
                    String mainTitle = des.firstPage;
                    String subModuleCode = des.secondArea;

                    // fastjson getIntValue yields 0 when "position" is missing.
                    int position = json.getIntValue("position");
                    Entrance entrance = new Entrance();
                    entrance.url = url;
                    entrance.title = title;
                    BiUploadHelper.getInstance().reportEntranceClick(mainTitle,
                            position, pkg, subModuleCode,
                            entrance, "网页链接");
                }
            }, null, getPageDes().firstPage);
        }
    }

    @Override
    public String getType() {
        return "app-item";
    }
}
