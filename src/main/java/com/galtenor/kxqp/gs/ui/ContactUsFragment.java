/*
 * Builds a contact page from three grid lists: accounts to follow, QQ groups and an e-mail entry.
 * Each entry is a ContactItem drawn by ContactAdapter, which tags the row with the item's numeric
 * type and the item itself; singleClick reads both tags back to open the matching target. The QQ
 * list fills asynchronously. fetchQqInfo reads a cached copy and then the network on an IO thread,
 * and parseQqInfo decodes the JSON and hands the list to loadQqInfo on the main thread, storing
 * changed network data in shared preferences. A QQ entry with sub-groups opens
 * ContactUsItemFragment on top.
 */
package com.galtenor.kxqp.gs.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BaseListAdapter;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.feedback.FeedbackUtils;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.TextJoiner;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.publicnumber.BilibiliPublicNumber;
import com.galtenor.kxqp.publicnumber.DouyinPublicNumber;
import com.galtenor.kxqp.publicnumber.QqPublicNumber;
import com.galtenor.kxqp.publicnumber.WeiboPublicNumber;
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.util.TextViewUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactUsFragment extends BaseLazyFragment {

    /**
     * Holds the QQ groups currently shown. singleClick indexes into it with an item's tagId, so it
     * must match the displayed items.
     */
    public List<QqInfo> qqInfoList;

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return SwipeResourceUtil.getLayoutId(context, "contact_us_fragment");
    }

    @Override
    protected void setupView() {
        GridView lvFollow = (GridView) TextViewUtils.findView("lv_1", rootView);
        GridView lvQQGroupNumber = (GridView) TextViewUtils.findView("lv_2", rootView);
        GridView lvContact = (GridView) TextViewUtils.findView("lv_3", rootView);
        //关注我们
        List<ContactItem> followItems = new ArrayList<>();
        // The public-number entry is added only when PackageChecker reports neither initialized
        // nor main version.
        if (!PackageChecker.Companion.getInstance().isInitialized() && !PackageChecker.Companion.getInstance().isMainVersion()) {
            // The itemType values used here and below (4, 5, 12, 7, 3, 2) are the click codes
            // singleClick switches on. Changing one means changing its case there too.
            followItems.add(new ContactItem(
                    SwipeResourceUtil.getString(context, "public_number_title_v2"),
                    SwipeResourceUtil.getString(context, "public_number"),
                    4, true, "ic_public_number"));
        }
        // In the main version the follow and QQ sections are hidden and no QQ fetch starts, so
        // only the e-mail entry remains.
        if (!PackageChecker.Companion.getInstance().isMainVersion()) {
            followItems.add(new ContactItem(
                    SwipeResourceUtil.getString(context, "weibo_title"),
                    SwipeResourceUtil.getString(context, "weibo_number"),
                    5, true, "ic_weibo_number"));
            followItems.add(new ContactItem(
                    SwipeResourceUtil.getString(context, "douyin_title"),
                    SwipeResourceUtil.getString(context, "douyin_number"),
                    12, true, "ic_douyin_number"));
            followItems.add(new ContactItem(
                    SwipeResourceUtil.getString(context, "bili_title"),
                    SwipeResourceUtil.getString(context, "bili_number"),
                    7, true, "ic_bili"));
            lvFollow.setAdapter(new ContactAdapter(context, followItems));
            fetchQqInfo();
        } else {
            TextViewUtils.findView("ll_flow_us", rootView).setVisibility(View.GONE);
            TextViewUtils.findView("ll_qq_connect", rootView).setVisibility(View.GONE);
        }
        //联系我们
        List<ContactItem> contactItems = new ArrayList<>();
        // The five-argument constructor sets tagId to the value string. Only QQ items use tagId,
        // as a list index.
        contactItems.add(new ContactItem(
                SwipeResourceUtil.getString(context, "e_mail"),
                SwipeResourceUtil.getString(context, "e_mail_number"),
                3, true, "ic_e_mail"));
        lvContact.setAdapter(new ContactAdapter(context, contactItems));


        if (ThemeColors.isThemeEnabled(context)) {
            View viewOne = TextViewUtils.findView("view_1_flag", rootView);
            View viewTwo = TextViewUtils.findView("view_2_flag", rootView);
            View viewThree = TextViewUtils.findView("view_3_flag", rootView);

            viewOne.setBackgroundColor(ThemeColors.themeColor);
            viewTwo.setBackgroundColor(ThemeColors.themeColor);
            viewThree.setBackgroundColor(ThemeColors.themeColor);
        }

    }

    public void loadQqInfo(List<QqInfo> qqInfos) {
        //如果qq没有信息的话，就不显示组件
        if (qqInfos.isEmpty()) {
            return;
        }
        // Stored so that singleClick can map a clicked row's tagId back to its QqInfo.
        this.qqInfoList = qqInfos;
        TextViewUtils.findView("tv_2", rootView).setVisibility(View.VISIBLE);
        List<ContactItem> items = new ArrayList<>();
        // Only the first group becomes an item, with tagId "0", so a click always resolves to
        // qqInfoList.get(0). Other top-level groups are not shown here.
        if (qqInfos != null && qqInfos.size() > 0) {
            QqInfo qqInfo = qqInfos.get(0);
            LogUtil2.debug("ContactUsFragment", "loadQQInfo: " + qqInfo.toString());
            items.add(new ContactItem(
                    qqInfo.name,
                    qqInfo.qq,
                    2, true, "ic_qq_group", "0"));
        }
        GridView lvQQGroupNumber = (GridView) TextViewUtils.findView("lv_2", rootView);
        lvQQGroupNumber.setAdapter(new ContactAdapter(context, items));
    }

    public void fetchQqInfo() {
        // Both the preference read and the network call, with 10000 passed for each timeout, run
        // on the IO pool so neither blocks the UI thread.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The cached text is parsed first so the list can appear before the network
                // answers. The fresh result then goes through the same path.
                String info = SharedPrefsHelper.open(context, "feedback").getString("qq_info", null);
                if (!TextUtils.isEmpty(info)) {
                    parseQqInfo(info, true);
                }
                // parseQqInfo ignores null, so if this returns null the cached list stays on
                // screen.
                String fetchResult = NetUtils.getString(FeedbackUtils.qqGroupsUrl, 10000, 10000);
                parseQqInfo(fetchResult, false);
            }
        });
    }

    private void parseQqInfo(String data, boolean fromCache) {
        if (data != null) {
            try {
                // The cache stores and compares the raw text, not this converted form, so every
                // read repeats this step.
                String tmp = TextJoiner.join(data, "DECRYPT_KEY_PLACEHOLDER", "utf-8");
                Gson gson = new Gson();
                LogUtil2.debug("ContactUsFragment", "run: " + tmp);
                // The TypeToken keeps the generic type, so Gson builds QqInfo objects instead of
                // plain maps.
                ResponseData<List<QqInfo>> response = gson.fromJson(tmp, new TypeToken<ResponseData<List<QqInfo>>>() {
                }.getType());
                // A response without a data field is dropped, leaving the current list as it is.
                if (response != null && response.data != null) {
                    // The cache check and loadQqInfo run on the main thread because loadQqInfo
                    // changes views.
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean needUpdate = true;
                            //由本地缓存加载的不需要更新缓存
                            if (!fromCache) {
                                SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "feedback");
                                String cacheData = sharedPrefsHelper.getString("qq_info", null);
                                if (TextUtils.equals(cacheData, data)) {
                                    needUpdate = false;
                                } else {
                                    sharedPrefsHelper.putString3("qq_info", data);
                                }
                            }
                            if (needUpdate) {
                                loadQqInfo(response.data);
                            }
                        }
                    });
                }
            } catch (JsonSyntaxException e) {
                // Malformed JSON is only logged, and the list already shown stays.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void singleClick(View view) {
        super.singleClick(view);
        // The click code is the string tag ContactAdapter sets through setOnClickWithTag. A code
        // with no matching case does nothing.
        Integer id = Integer.valueOf((String) view.getTag(TextViewUtils.getOnClickTagKey()));
        switch (id) {
            case 2:

                try {
                    ContactItem item = (ContactItem) view.getTag(TextViewUtils.getDataTagKey());
                    // tagId is the item's index into qqInfoList. Any failure here, such as a
                    // missing list or a bad index, is caught below and only printed.
                    QqInfo qqInfo = qqInfoList.get(Integer.parseInt(item.tagId));
                    if (qqInfo.subType != null && !qqInfo.subType.isEmpty()) {
                        //触发一个子fragment
                        ContactUsItemFragment fragment = new ContactUsItemFragment();
                        fragment.qqInfoList = qqInfo.subType;
                        // The child is added over fl_content in the hosting activity and pushed on
                        // the back stack under the group's name, so back returns to this list.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .add(SwipeResourceUtil.getId(context, "fl_content"), fragment)
                                .addToBackStack(qqInfo.name)
                                .commit();
                    } else {
                        // A group without sub-groups opens QQ with its key. Without a key, the
                        // click only logs an error.
                        if (!TextUtils.isEmpty(qqInfo.key)) {
                            QqPublicNumber qqPublicNumber = new QqPublicNumber();
                            qqPublicNumber.launchQq(context, qqInfo.key);
                        } else {
                            Log.e("ContactUsFragment", "singleClick: qqInfo " + id);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    String number = ((ContactItem) view.getTag(TextViewUtils.getDataTagKey())).value;
                    // Falls back to the e-mail string resource when the item has no value. Any
                    // failure, such as no app handling mailto, is swallowed silently.
                    Uri uri = Uri.parse("mailto:" + ((TextUtils.isEmpty(number)) ? ResourceUtil2.getString(context, "e_mail_number") : number));
                    Intent intent = new Intent(
                            android.content.Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                } catch (Exception e) {

                }
                break;
            case 12:
                new DouyinPublicNumber().openUrl(context);
                break;
            case 4:
                //微信公众号
                WeixinJumper jumper = new WeixinJumper();
                jumper.jumpToFocusPage(context);
                break;
            case 5:
                //微博
                WeiboPublicNumber weiboPublicNumber = new WeiboPublicNumber();
                weiboPublicNumber.openUrl(context);
                break;
            case 7:
                BilibiliPublicNumber bilibiliPublicNumber = new BilibiliPublicNumber();
                bilibiliPublicNumber.openUrl(context);
                break;
        }
    }

    /**
     * Gson model for one QQ group. sub_type nests further groups of the same shape, which
     * ContactUsItemFragment lists as its own rows.
     */
    public static class QqInfo implements Serializable {

        @SerializedName("name")
        public String name;
        @SerializedName("type")
        public String type;
        @SerializedName("qq")
        public String qq;
        @SerializedName("key")
        public String key;
        @SerializedName("sub_type")
        public List<QqInfo> subType;

        @Override
        public String toString() {
            return "QQInfo{" +
                    "name='" + name + '\'' +
                    ", type='" + type + '\'' +
                    ", qq='" + qq + '\'' +
                    ", key='" + key + '\'' +
                    ", sub_type=" + subType +
                    '}';
        }
    }

    /**
     * Renders ContactItems into rows using the named layout, "contact_us_item" by default. It is
     * an inner class so it can register the enclosing fragment as each row's click handler.
     */
    public class ContactAdapter extends BaseListAdapter {

        public String layoutName = "contact_us_item";

        public ContactAdapter(Context context, List<ContactItem> list) {
            super(context, list);
        }

        public ContactAdapter(Context context, List<ContactItem> list, String layoutName) {
            this(context, list);
            this.layoutName = layoutName;
        }

        @Override
        public Object getItem(int position) {
            return getContactItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Reuses a recycled row only when its tag holds a ViewHolder. Otherwise it inflates a
            // fresh row and looks up its child views.
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                viewHolder = new ViewHolder();

                convertView = SwipeResourceUtil.getLayout(context, layoutName);

                // Forces each row to 60dp, converted to pixels, whatever height the layout file
                // gives.
                AbsListView.LayoutParams group_itemLp = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        SwipeResourceUtil.dip2px(context, 60.0F)
                );
                convertView.setLayoutParams(group_itemLp);

                viewHolder.icon = (ImageView) TextViewUtils.findView("ic", convertView);
                viewHolder.arrow = (ImageView) TextViewUtils.findView("iv_arrow", convertView);
                viewHolder.titleView = (TextView) TextViewUtils.findView("tv_title", convertView);
                viewHolder.numberView = (TextView) TextViewUtils.findView("tv_number", convertView);
                viewHolder.copyView = (TextView) TextViewUtils.findView("tv_copy", convertView);
                viewHolder.itemView = convertView;
            }

            // A position past the end of the list returns the row without binding any data.
            if (position < items.size()) {
                ContactItem item = getContactItem(position);

                viewHolder.icon.setImageDrawable(SwipeResourceUtil.getDrawable(context, item.iconName));

                // Strips one trailing ASCII or full-width colon, then appends "： ". For example,
                // "Email: " with a value becomes "Email： ", while an empty value shows the title
                // unchanged.
                viewHolder.titleView.setText((TextUtils.isEmpty(item.value)) ? item.title : item.title.trim().replaceAll("[:：]$", "") + "： ");

                viewHolder.numberView.setText(item.value);

                // The copy label and the arrow are exclusive: showArrow true shows the arrow and
                // hides the copy label.
                viewHolder.copyView.setVisibility((!item.showArrow) ? View.VISIBLE : View.GONE);

                viewHolder.arrow.setVisibility((!item.showArrow) ? View.GONE : View.VISIBLE);

                // The type string and the item set here are what singleClick reads back from the
                // clicked view.
                TextViewUtils.setOnClickWithTag(viewHolder.itemView, ContactUsFragment.this, item.itemType + "", item);
            }

            return convertView;
        }

        public ContactItem getContactItem(int position) {
            // Returns null when the adapter has no list.
            return (items == null) ? null : (ContactItem) items.get(position);
        }

        public class ViewHolder {
            View itemView;
            ImageView icon;
            ImageView arrow;
            TextView titleView;
            TextView numberView;
            TextView copyView;
        }
    }

    /**
     * One row's data. itemType selects the click action, and for QQ rows tagId is the row's index
     * into qqInfoList.
     */
    public class ContactItem {
        public String iconName;
        public String title;
        public String value;
        public int itemType;
        public boolean showArrow;
        public String tagId;

        public ContactItem(String title, String value, int itemType, boolean showArrow, String iconName) {
            // Without an explicit tagId, the value string is used.
            this(title, value, itemType, showArrow, iconName, value);
        }

        public ContactItem(String title, String value, int itemType, boolean showArrow, String iconName, String tagId) {
            this.title = title;
            this.value = value;
            this.itemType = itemType;
            this.showArrow = showArrow;
            this.iconName = iconName;
            this.tagId = tagId;
        }
    }
}
