/*
 * Title bar view that inflates a layout, looked up by name, into itself. It finds its left, middle
 * and right groups, texts and icons by resource name through ResourcesHelper and exposes them
 * through the ITitleBarLayout accessors. Two XML attributes are read at construction: a middle
 * title, and a flag that turns the left group into a back button for the hosting Activity. A
 * separate playmate view can be shown or removed with setPlaymateVisible.
 */
package com.tencent.qcloud.tuicore.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.tencent.qcloud.tuicore.R;
import com.tencent.qcloud.tuicore.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuicore.floating.ResourcesHelper;

public class FloatingTitleBarLayout extends LinearLayout implements ITitleBarLayout {

    private LinearLayout    mLeftGroup;
    private LinearLayout    mRightGroup;
    private TextView        mLeftTitle;
    private TextView        mRightTitle;
    private TextView        mCenterTitle;
    private ImageView       mLeftIcon;
    private ImageView       mRightIcon;
    private View vPlaymate;

    public FloatingTitleBarLayout(Context context) {
        super(context);
        // With no AttributeSet, init skips attribute reading, so no middle title is applied and
        // canReturn stays false.
        init(context, null);
    }

    public FloatingTitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FloatingTitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Order matters here. Attributes are read and recycled first, the layout is inflated next, and
     * only after that can the findViewById lookups find children inside this view.
     */
    private void init(final Context context, AttributeSet attrs) {
        String middleTitle = null;
        boolean canReturn = false;
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FloatingTitleBarLayout);
            middleTitle = typedArray.getString(R.styleable.FloatingTitleBarLayout_title_bar_middle_title);
            canReturn = typedArray.getBoolean(R.styleable.FloatingTitleBarLayout_title_bar_can_return, false);
            // The values read above are plain String and boolean copies, so they stay usable after
            // the TypedArray is recycled.
            typedArray.recycle();
        }

        ResourcesHelper.getLayout(context, "floating_title_bar_layout", this);

        mLeftGroup = (LinearLayout) findViewById(ResourcesHelper.getViewId(context, "page_title_left_group"));
        mRightGroup = (LinearLayout) findViewById(ResourcesHelper.getViewId(context, "page_title_right_group"));

        mLeftTitle = (TextView) findViewById(ResourcesHelper.getViewId(context, "page_title_left_text"));
        mRightTitle = (TextView) findViewById(ResourcesHelper.getViewId(context, "page_title_right_text"));
        mCenterTitle = (TextView) findViewById(ResourcesHelper.getViewId(context, "page_title"));

        mLeftIcon = (ImageView) findViewById(ResourcesHelper.getViewId(context, "page_title_left_icon"));
        // The left icon always starts with this back drawable, and setLeftIcon can replace it
        // later.
        mLeftIcon.setImageDrawable(ResourcesHelper.getDrawable(context, "core_title_bar_back_light"));
        mRightIcon = (ImageView) findViewById(ResourcesHelper.getViewId(context, "page_title_right_icon"));
        vPlaymate = findViewById(ResourcesHelper.getViewId(context, "v_playmate"));
        vPlaymate.setBackground(ResourcesHelper.getDrawable(context, "im_playmate_bg"));

        // With canReturn, tapping the left group hides the soft keyboard and finishes the Activity,
        // and only when the view was created with an Activity context.
        if (canReturn) {
            mLeftGroup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (context instanceof Activity) {
                        InputMethodManager manager = (InputMethodManager) getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(getWindowToken(), 0);
                        ((Activity) context).finish();
                    }
                }
            });
        }
        // An empty or missing attribute leaves the center title with whatever text the inflated
        // layout already gives it.
        if (!TextUtils.isEmpty(middleTitle)) {
            mCenterTitle.setText(middleTitle);
        }
    }

    @Override
    public void setOnLeftClickListener(OnClickListener listener) {
        // A view holds only one click listener, so this replaces the hide-keyboard-and-finish
        // listener installed when canReturn is set.
        mLeftGroup.setOnClickListener(listener);
    }

    @Override
    public void setOnRightClickListener(OnClickListener listener) {
        mRightGroup.setOnClickListener(listener);
    }

    @Override
    public void setTitle(String title, Position position) {
        // Each Position updates exactly one text view. A null position throws NullPointerException
        // at the switch.
        switch (position) {
            case LEFT:
                mLeftTitle.setText(title);
                break;
            case RIGHT:
                mRightTitle.setText(title);
                break;
            case MIDDLE:
                mCenterTitle.setText(title);
                break;
        }
    }

    @Override
    public LinearLayout getLeftGroup() {
        return mLeftGroup;
    }

    @Override
    public LinearLayout getRightGroup() {
        return mRightGroup;
    }

    @Override
    public ImageView getLeftIcon() {
        return mLeftIcon;
    }

    @Override
    public void setLeftIcon(int id) {
        mLeftIcon.setImageResource(id);
    }

    @Override
    public ImageView getRightIcon() {
        return mRightIcon;
    }

    @Override
    public void setRightIcon(Drawable drawable) {
        mRightIcon.setImageDrawable(drawable);
    }

    @Override
    public TextView getLeftTitle() {
        return mLeftTitle;
    }

    @Override
    public TextView getMiddleTitle() {
        return mCenterTitle;
    }

    @Override
    public TextView getRightTitle() {
        return mRightTitle;
    }

    /**
     * Always returns null, because this title bar holds no unread counter, so callers must handle
     * null.
     */
    public UnreadCountTextView getUnreadCountTextView() {
        return null;
    }

    public void setPlaymateVisible(boolean playmate) {
        // GONE, unlike INVISIBLE, also frees the space the view took in the layout.
        vPlaymate.setVisibility(playmate ? VISIBLE : GONE);
    }
}
