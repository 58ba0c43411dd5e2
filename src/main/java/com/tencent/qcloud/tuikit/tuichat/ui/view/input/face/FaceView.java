/*
 * Builds the chat emoji and sticker panel: a row of group tab icons above a paged grid of faces,
 * with a page indicator. initViews reads the group list from FaceManager, adds one tab per visible
 * group and builds pages for the first group; tapping another tab rebuilds the pager for that
 * group. mCurrentGroupIndex holds the selected group's ID and is read by page counting, page
 * building and the grid click handler, so it must be set before initViewPager runs. Grid taps go
 * to the OnEmojiClickListener as emoji picks, a delete action or custom-face picks.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input.face;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.tracker.Tracker;
import com.tencent.qcloud.tuicore.floating.ResourcesHelper;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.component.face.ChatFace;
import com.tencent.qcloud.tuikit.tuichat.component.face.CustomFace;
import com.tencent.qcloud.tuikit.tuichat.component.face.Emoji;
import com.tencent.qcloud.tuikit.tuichat.component.face.EmojiIndicatorView;
import com.tencent.qcloud.tuikit.tuichat.component.face.FaceGroup;
import com.tencent.qcloud.tuikit.tuichat.component.face.FaceManager;

import java.util.ArrayList;
import java.util.List;

public class FaceView extends LinearLayout {

    ViewPager faceViewPager;
    EmojiIndicatorView faceIndicator;
    LinearLayout faceGroup;

    private FaceFragment.OnEmojiClickListener listener;
    FaceGroupIcon mCurrentSelected;
    List<FaceGroup> faceGroups;

    /**
     * Pages of the current group. The list is cleared and refilled on each group change, and the
     * pager adapter is given this same list by reference.
     */
    ArrayList<View> ViewPagerItems = new ArrayList<>();

    /**
     * Holds a group ID, not a list position. 0 selects the emoji layout, with a reserved delete
     * slot and null padding; a value above 0 selects the custom-face layout.
     */
    private int mCurrentGroupIndex = 0;

    private boolean showCustomFace = true;

    public FaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public FaceView(Context context) {
        this(context, null);
    }

    public FaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        ResourcesHelper.getLayout(context, R.layout.chat_view_face, this);

        faceViewPager = (ViewPager) findViewById(R.id.face_viewPager);
        faceIndicator = (EmojiIndicatorView) findViewById(R.id.face_indicator);
        faceGroup = (LinearLayout) findViewById(R.id.face_view_group);
        initViews();
    }

    public void setListener(FaceFragment.OnEmojiClickListener listener) {
        this.listener = listener;
    }

    public void setShowCustomFace(boolean showCustomFace) {
        // An unchanged value does nothing. Otherwise all tab icons are dropped and rebuilt, and
        // the first listed group is selected again when it is shown.
        if (this.showCustomFace == showCustomFace) {
            return;
        }
        this.showCustomFace = showCustomFace;
        faceGroup.removeAllViews();
        initViews();
    }

    private void initViews() {
        faceGroups = FaceManager.getFaceGroupList();
        for (int i = 0; i < faceGroups.size(); i++) {
            final FaceGroup group = faceGroups.get(i);
            // Group ID 0 is always listed; any other group is listed only when custom faces are
            // enabled.
            if (group.getGroupID() == 0 || showCustomFace) {
                final FaceGroupIcon icon = new FaceGroupIcon(getContext());
                icon.setFaceTabIcon(group.getFaceGroupIconUrl());
                // The first group in the list starts selected and fills the pager.
                if (i == 0) {
                    mCurrentSelected = icon;
                    mCurrentGroupIndex = group.getGroupID();
                    initViewPager(group.getFaces(), group.getPageColumnCount(), group.getPageRowCount());
                    mCurrentSelected.setSelected(true);
                }
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Tracker.onClick(view);
                        // Tapping the tab that is already selected is ignored, so the pager is not
                        // rebuilt.
                        if (mCurrentSelected != view) {
                            // The group ID must be updated before initViewPager, because page size
                            // and the delete slot depend on it.
                            mCurrentGroupIndex = group.getGroupID();
                            ArrayList<ChatFace> faceList = group.getFaces();
                            mCurrentSelected.setSelected(false);
                            initViewPager(faceList, group.getPageColumnCount(), group.getPageRowCount());
                            mCurrentSelected = (FaceGroupIcon) view;
                            mCurrentSelected.setSelected(true);
                        }
                    }
                });
                faceGroup.addView(icon);

            }
        }

    }

    private void initViewPager(ArrayList<? extends ChatFace> faceList, final int spanCount, int rowCount) {
        // The indicator is sized with the same page count that the loop below builds.
        intiIndicator(faceList, spanCount, rowCount);
        ViewPagerItems.clear();
        int pagerCount = getPagerCount(faceList, spanCount, rowCount);
        for (int i = 0; i < pagerCount; i++) {
            ViewPagerItems.add(getViewPagerItem(i, faceList, spanCount, rowCount));
        }
        FaceVPAdapter mVpAdapter = new FaceVPAdapter(ViewPagerItems);
        faceViewPager.setAdapter(mVpAdapter);
        faceViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0 for each new pager, matching the indicator just initialised for the
            // group, so playBy moves from the correct dot.
            int oldPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                faceIndicator.playBy(oldPosition, position);
                oldPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    private void intiIndicator(ArrayList<? extends ChatFace> faceList, int spanCount, int rowCount) {
        faceIndicator.init(getPagerCount(faceList, spanCount, rowCount));
    }

    private int getPagerCount(ArrayList<? extends ChatFace> faceList, int spanCount, int rowCount) {
        int count = faceList.size();
        // Emoji groups give up one slot per page to the delete button. Example: 7 columns by 3
        // rows gives 21 slots, so 20 emoji per page; 45 emoji give 45/20 = 2 remainder 5, so 3
        // pages.
        int itemCount = (spanCount * rowCount) - (mCurrentGroupIndex > 0 ? 0 : 1);
        return count % itemCount == 0 ? count / itemCount : count / itemCount + 1;
    }

    /**
     * Builds one grid page. It takes this page's slice of faces, pads emoji pages, appends the
     * delete icon, wires taps, and returns the grid view found inside the inflated layout.
     */
    private View getViewPagerItem(int position, final ArrayList<? extends ChatFace> emojis, final int spanCount, final int rowCount) {
        //每页 ViewPager 里面是 GridView
        View layout = ResourcesHelper.getLayout(getContext(), R.layout.layout_face_grid, this, false);
        GridView faceGV = layout.findViewById(R.id.chart_face_gv);
        faceGV.setNumColumns(spanCount);
        final List<ChatFace> subList = new ArrayList<>();
        // Must match the slot count in getPagerCount, so that page count and slices line up.
        int itemCount = (spanCount * rowCount) - (mCurrentGroupIndex <= 0 ? 1 : 0);
        // The end index is clamped to the list size. In the 45-emoji example, page 2 takes items
        // 40 to 44, which is only 5 entries.
        subList.addAll(emojis.subList(position * itemCount, (position + 1) * itemCount > emojis.size() ? emojis.size() : (position + 1) * itemCount));
        // emoji两行显示并且平均分布 不足用null填充
        if (mCurrentGroupIndex == 0) {
            // Pads with nulls up to the slot count so the delete icon lands in the final cell.
            // Page 2 above gets 15 nulls, which puts delete at index 20.
            if (subList.size() < itemCount) {
                for (int i = subList.size(); i < itemCount; i++) {
                    subList.add(null);
                }
            }
        }
        // emoji删除按钮放到最后
        if (mCurrentGroupIndex == 0) {
            // The delete key is a plain Emoji that carries only the delete bitmap.
            Emoji emoji = new Emoji();
            emoji.setIcon(BitmapFactory.decodeResource(ResourcesHelper.getContext(getContext()).getResources(), R.drawable.face_delete));
            subList.add(emoji);
        }
        FaceGVAdapter mVpAdapter = new FaceGVAdapter(subList, getContext());
        faceGV.setAdapter(mVpAdapter);
        faceGV.setNumColumns(spanCount);
        // 单击表情执行的操作
        faceGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                Tracker.onItemClick(parent, view, itemPosition, id);
                if (mCurrentGroupIndex > 0) {
                    // Custom groups have no padding and no delete cell, so each position maps
                    // straight to a CustomFace, passed along with the group ID.
                    listener.onCustomFaceClick(mCurrentGroupIndex, (CustomFace) subList.get(itemPosition));
                } else {
                    // The last cell of an emoji page is the delete icon, because pages are padded
                    // to spanCount*rowCount-1 entries before it is appended. Taps on null padding
                    // cells reach onEmojiClick with null.
                    if (itemPosition == spanCount * rowCount - 1) {
                        if (listener != null) {
                            listener.onEmojiDelete();
                        }
                    } else {
                        if (listener != null) {
                            listener.onEmojiClick((Emoji) subList.get(itemPosition));
                        }
                    }
                }
            }
        });
        return faceGV;
    }

    /**
     * Pager adapter over page views that are already built. instantiateItem attaches the stored
     * view and returns it as the page key, destroyItem detaches it, and isViewFromObject compares
     * by identity.
     */
    static class FaceVPAdapter extends PagerAdapter {
        private final List<View> views;

        public FaceVPAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Grid adapter for one page; null entries are padding cells.
     */
    static class FaceGVAdapter extends BaseAdapter {
        private final List<ChatFace> list;
        private final Context mContext;

        public FaceGVAdapter(List<ChatFace> list, Context mContext) {
            this.list = list;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatFace face = list.get(position);
            ViewHolder viewHolder;
            View item;
            // A new view and tagged holder are created only when no recycled view is offered; a
            // recycled view reuses the holder in its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                item = ResourcesHelper.getLayout(mContext, R.layout.chat_item_face);
                viewHolder.iv = (ImageView) item.findViewById(R.id.face_image);
                item.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                item = convertView;
            }
            // Padding cells load nothing.
            if (face != null) {
                FaceManager.loadFace(face, viewHolder.iv);
            }
            return item;
        }

        static class ViewHolder {
            ImageView iv;
        }
    }

}
