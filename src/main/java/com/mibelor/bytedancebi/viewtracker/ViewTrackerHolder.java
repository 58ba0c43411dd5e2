/*
 * Measures how long an Android view stays on screen and reports each visible stretch as a
 * content-exposure event with BiEventUploader. Two timers run side by side. The visible timer runs
 * while any part of the view shows below an optional top cut-off. The effective timer runs only
 * while the visible share of the view's area reaches a threshold, and it adds up its stretches.
 * Scroll callbacks from the view tree and page focus events from ViewTrackerCustomer drive both
 * timers. When the visible stretch ends, or when the bound content changes, upload writes the
 * visible duration and the summed effective time into the event. The view must be set before
 * onAttachedToWindow, and detaching clears all state, so the holder stays idle until setView and a
 * new attach.
 */
package com.mibelor.bytedancebi.viewtracker;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.bytedancebi.util.DebugLog;
import com.mibelor.bytedancebi.util.DurationUtil;

import io.reactivex.functions.Consumer;

/**
 * Holds the timing state for one view; every change to the timers goes through
 * effectiveVisibleScrollChange and visibleScrollChange.
 */
public class ViewTrackerHolder {
    public static final String TAG = "ViewTrackerHolder";

    private View mView;
    private boolean openEx;
    private TrackerData mTrackerData;
    private boolean addWidow;
    private boolean viewVisible;
    private boolean effectiveViewVisible;

    private boolean pageVisible;
    /**
     * The default threshold is 2/3, about 0.667 of the view's area; the constructor replaces it
     * only with a positive builder value.
     */
    private float exposureValidAreaPercent = 1f * 2 / 3;
    private long startTime;
    private long endTime;
    private long exposureStartTime;
    private long exposureEndTime;
    /**
     * Effective exposure time in milliseconds, summed over every effective stretch inside the
     * current visible stretch; it is cleared whenever a visible stretch ends and is uploaded.
     */
    private long lastExposureIntervalTime;
    private ViewTrackerCustomer mViewTrackerCustomer;
    private ViewTrackerHolder.MyScrollChangedListener mMyScrollChangedListener;
    /**
     * When positive, this screen y value decides visibility: the view counts as visible only if
     * its bottom edge (screen y plus height) lies below it.
     */
    private int coverTopY;
    /**
     * Only clearAll sets this, and nothing shown here sets it back to false.
     */
    private boolean isClear;
    private int reallyWidth;

    ViewTrackerHolder(Builder builder) {
        this.mTrackerData = builder.mTrackerData;
        this.pageVisible = builder.pageVisible;
        // A builder value left unset is 0f, so it keeps the 2/3 default, as does any negative
        // value.
        if (builder.exposureValidAreaPercent > 0) {
            this.exposureValidAreaPercent = builder.exposureValidAreaPercent;
        }
        this.openEx = builder.openEx;
        this.coverTopY = builder.coverTopY;
        this.reallyWidth = builder.reallyWidth;
    }

    /**
     * Starts only the visible timer; the effective flag and exposure time are left as they are.
     */
    public void makeViewVisible() {
        viewVisible = true;
        startTime = System.currentTimeMillis();
    }

    /**
     * Must be called before onAttachedToWindow; with a null view, attach returns early and scroll
     * tracking never starts.
     */
    public void setView(View view) {
        this.mView = view;

    }

    private String DE_TAG;

    public void setDE_TAG(String DE_TAG) {
        this.DE_TAG = DE_TAG;
    }

    public boolean isOpenEx() {
        return openEx;
    }

    public void setViewTrackerCustomer(ViewTrackerCustomer viewTrackerCustomer) {
        mViewTrackerCustomer = viewTrackerCustomer;
    }

    public boolean isClear() {
        return isClear;
    }

    public static class Builder {
        private TrackerData mTrackerData;
        private ViewTrackerCustomer mViewTrackerCustomer;
        private boolean pageVisible;
        private float exposureValidAreaPercent;
        private boolean openEx;
        private int coverTopY;
        private int reallyWidth;

        public Builder trackerData(TrackerData trackerData) {
            this.mTrackerData = trackerData;
            return this;
        }

        public Builder viewTrackerCustomer(ViewTrackerCustomer viewTrackerCustomer) {
            this.mViewTrackerCustomer = viewTrackerCustomer;
            return this;
        }

        public Builder pageVisible(boolean pageVisible) {
            this.pageVisible = pageVisible;
            return this;
        }

        public Builder reallyWidth(int reallyWidth) {
            this.reallyWidth = reallyWidth;
            return this;
        }

        public Builder coverTopY(int coverTopY) {
            this.coverTopY = coverTopY;
            return this;
        }

        public Builder openEx(boolean openEx) {
            this.openEx = openEx;
            return this;
        }

        public Builder exposureValidAreaPercent(float exposureValidAreaPercent) {
            this.exposureValidAreaPercent = exposureValidAreaPercent;
            return this;
        }


        /**
         * Links the customer and holder both ways, so that events the customer receives from the
         * bus reach visibleChange on this holder.
         */
        public ViewTrackerHolder build() {
            ViewTrackerHolder viewTrackerHolder = new ViewTrackerHolder(this);
            if (mViewTrackerCustomer != null) {
                viewTrackerHolder.setViewTrackerCustomer(mViewTrackerCustomer);
                mViewTrackerCustomer.setViewTrackerHolder(viewTrackerHolder);
            }
            return viewTrackerHolder;
        }
    }


    public TrackerData getTrackerData() {
        return mTrackerData;
    }

    /**
     * Scroll events are acted on only when the view is set, the page is in focus and the view is
     * attached.
     */
    private boolean isToAdjustVisible() {
        DebugLog.logDebug(TAG, DE_TAG + " :isToAdjustVisible  " + "toString:" + toString());
        return (mView != null && pageVisible && addWidow);
    }

    public void onAttachedToWindow() {
        DebugLog.logDebug(TAG, DE_TAG + " :onAttachedToWindow toString:" + toString());
        if (mView == null) {
            return;
        }
        // Setting addWidow first enables both scroll handling and the data-change upload path in
        // updateTrackerData.
        addWidow = true;
        addOnScrollChangedListener();
        DebugLog.logDebug(TAG, DE_TAG + " :onAttachedToWindow 1 toString:" + toString());
    }


    public void onDetachedFromWindow() {
        DebugLog.logDebug(TAG, DE_TAG + " :onDetachedFromWindow toString:" + toString());
        if (mView == null) {
            return;
        }
        // The listener is removed while mView is still set, because removal reads it.
        // detachCheckUpload then closes the open stretches before clearAll wipes the times.
        removeOnScrollChangedListener();
        detachCheckUpload();
        clearAll();
    }

    /**
     * When the view is detached, or the content keeps the same identity fields, the data is simply
     * replaced. When the identity changes while the page is visible, the running stretch is
     * uploaded under the old data, and the timers then restart at the current time under the new
     * data without leaving the visible state.
     */
    public void updateTrackerData(TrackerData data) {
        DebugLog.logDebug(TAG, DE_TAG + " updateTrackerData: trackerData:" + data + " " + "toString:" + toString());
        if (mView == null || !addWidow) {
            this.mTrackerData = data;
            return;
        }
        if (toUpload(this.mTrackerData, data)) {
            if (pageVisible) {
                //之前有上传准备
                updateDataChange();
                this.mTrackerData = data;
                //兼容view开始用来曝光这种
                if (viewVisible) {
                    if (effectiveViewVisible) {
                        // Effective exposure restarts from zero, so time from the old content is
                        // not counted for the new content.
                        lastExposureIntervalTime = 0;
                        exposureStartTime = System.currentTimeMillis();
                        exposureEndTime = 0;
                    }
                    startTime = System.currentTimeMillis();
                    endTime = 0;
                }
            } else {
                this.mTrackerData = data;
            }
        } else {
            this.mTrackerData = data;
        }
    }

    /**
     * Resets every flag and timer and drops the view and listener reference, so scroll callbacks
     * and updateTrackerData see the holder as detached.
     */
    private void clearAll() {
        DebugLog.logDebug(TAG, DE_TAG + " clearAll: trackerData: " + "toString:" + toString());
        mView = null;
        addWidow = false;
        viewVisible = false;
        effectiveViewVisible = false;
        lastExposureIntervalTime = 0;
        endTime = 0;
        exposureEndTime = 0;
        startTime = 0;
        exposureStartTime = 0;
        mMyScrollChangedListener = null;
        isClear = true;
    }

    private void upload() {
        DebugLog.logDebug(TAG, DE_TAG + " upload: mTrackerData:" + mTrackerData + ",intervalTime=" + (endTime - startTime));
        if (mTrackerData == null) {
            return;
        }
        // The duration is the visible stretch in milliseconds; for example, startTime 1000 and
        // endTime 4500 give 3500. A zero or negative value, such as when startTime was never set,
        // means nothing is sent.
        long intervalTime = endTime - startTime;
        if (!mTrackerData.upload || mTrackerData.mBiEventContent == null || intervalTime <= 0) {
            return;
        }
        mTrackerData.mBiEventContent.pageview_duration = "" + DurationUtil.format(intervalTime);
        // The summed effective time goes into the same event as the visible duration; callers
        // close any effective stretch before calling this.
        mTrackerData.mBiEventContent.resetEffective(lastExposureIntervalTime);
        BiEventUploader.getInstance().uploadContentExposureEvent(mTrackerData.mBiEventContent);
    }

    private void addOnScrollChangedListener() {
        // The null check stops a second attach from registering a duplicate listener on the view
        // tree.
        if (mMyScrollChangedListener == null) {
            mMyScrollChangedListener = new ViewTrackerHolder.MyScrollChangedListener();
            mView.getViewTreeObserver().addOnScrollChangedListener(
                    mMyScrollChangedListener
            );
        }
    }

    private void removeOnScrollChangedListener() {
        if (mMyScrollChangedListener != null) {
            mView.getViewTreeObserver().removeOnScrollChangedListener(
                    mMyScrollChangedListener
            );
        }
    }

    private void detachCheckUpload() {
        DebugLog.logDebug(TAG, DE_TAG + " detachCheckUpload: " + " " + "toString:" + toString());
        // The effective stretch is closed first so its time is added to lastExposureIntervalTime
        // before visibleScrollChange uploads and then resets it.
        if (addWidow && viewVisible) {
            if (effectiveViewVisible) {
                effectiveVisibleScrollChange(false);
            }
            visibleScrollChange(false);
        }
    }

    /**
     * Closes both stretches and uploads without clearing flags, because updateTrackerData restarts
     * the timers right after.
     */
    private void updateDataChange() {
        DebugLog.logDebug(TAG, DE_TAG + " updateDataChange: " + "toString:" + toString());
        if (effectiveViewVisible) {
            exposureEndTime = System.currentTimeMillis();
            lastExposureIntervalTime += exposureEndTime - exposureStartTime;
        }
        if (viewVisible) {
            endTime = System.currentTimeMillis();
            upload();
        }
    }


    /**
     * Returns false when the old data has no content, since there is nothing to report. It returns
     * true when the new content is missing. Otherwise it returns true only if package name, link
     * address, link name or function name differs, compared null-safely with TextUtils.equals.
     */
    private boolean toUpload(TrackerData oldData, TrackerData newData) {
        //game_packagename
        if (oldData == null || oldData.mBiEventContent == null) {
            return false;
        }
        if (newData == null || newData.mBiEventContent == null) {
            return true;
        }
        BiEventContent old = oldData.mBiEventContent;
        BiEventContent now = newData.mBiEventContent;
        if (!TextUtils.equals(now.game_packagename, old.game_packagename) || !TextUtils.equals(now.link_address, old.link_address) || !TextUtils.equals(now.link_name, old.link_name) || !TextUtils.equals(now.function_name, old.function_name)) {
            return true;
        }
        return false;
    }

    /**
     * Reacts only to real focus changes: a visible event while the page is already visible, or a
     * hidden event while it is already hidden, does nothing.
     */
    public void visibleChange(ViewTrackFocus viewTrackFocus) {
        DebugLog.logDebug(TAG, DE_TAG + " visibleChange: viewTrackFocus:" + viewTrackFocus + " " + "toString:" + toString());
        if (viewTrackFocus.visible) {
            if (!pageVisible) {
                pageVisible = true;
                if (addWidow && mView != null) {
                    Rect rect = new Rect();
                    boolean visible = mView.getGlobalVisibleRect(rect);
                    int width = mView.getWidth();
                    int height = mView.getHeight();
                    float viewArea = reallyArea(width, height);
                    int visibleWidth = rect.width();
                    int visibleHeight = rect.height();
                    float visibleViewArea = visibleWidth * visibleHeight;
                    int[] location = new int[2];
                    if (visible) {
                        // When coverTopY is 0 or less, location stays {0, 0};
                        // adjustVisibleEffectiveY ignores the y value in that case.
                        if (coverTopY > 0) {
                            mView.getLocationOnScreen(location);
                            visible = adjustVisibleY(
                                    visible, coverTopY, location[1], height
                            );
                        }
                    }
                    if (visible && viewArea > 0 && visibleViewArea > 0) {
                        boolean effectiveVisible = adjustVisibleEffectiveY(
                                coverTopY, location[1], visibleViewArea, viewArea, exposureValidAreaPercent, height
                        );
                        // On focus gain this path can only start effective exposure, never end it;
                        // the next scroll pass corrects the state if the view is below the
                        // threshold.
                        if (effectiveVisible) {
                            if (!effectiveViewVisible) {
                                effectiveVisibleScrollChange(effectiveVisible);
                            }
                        }
                        if (!viewVisible) {
                            visibleScrollChange(true);
                        }
                    }
                }
            }
        } else {
            if (pageVisible) {
                // On focus loss, both stretches end, the effective one first, so that its time is
                // included in the upload.
                pageVisible = false;
                if (addWidow && mView != null) {
                    if (effectiveViewVisible) {
                        effectiveVisibleScrollChange(false);
                    }
                    if (viewVisible) {
                        visibleScrollChange(false);
                    }
                }
            }
        }
    }

    /**
     * Gives the full laid-out area that the visible rectangle is compared against.
     */
    private float reallyArea(int width, int height) {
        if (reallyWidth > 0) {
            return width * height;
        }
        return width * height;
    }

    private void effectiveVisibleScrollChange(boolean visible) {
        DebugLog.logDebug(TAG, DE_TAG + " effectiveVisibleScrollChange: visible" + visible + " " + "toString:" + toString());
        if (!visible) {
            exposureEndTime = System.currentTimeMillis();
            // For example, a stretch from 2000 to 2600 ms adds 600 to the running total; the
            // stamps are then zeroed until the next start.
            lastExposureIntervalTime += exposureEndTime - exposureStartTime;
            effectiveViewVisible = false;
            exposureEndTime = 0;
            exposureStartTime = 0;
            return;
        }
        exposureStartTime = System.currentTimeMillis();
        exposureEndTime = 0;
        effectiveViewVisible = true;
    }

    private void visibleScrollChange(boolean visible) {
        DebugLog.logDebug(TAG, DE_TAG + " visibleScrollChange: visible" + visible + " " + "toString:" + toString());
        // Ending a visible stretch uploads it, then zeroes every timer, including the summed
        // effective time, so each upload covers one stretch only.
        if (!visible) {
            endTime = System.currentTimeMillis();
            upload();
            viewVisible = false;
            exposureEndTime = 0;
            exposureStartTime = 0;
            endTime = 0;
            startTime = 0;
            lastExposureIntervalTime = 0;
            return;
        }
        startTime = System.currentTimeMillis();
        endTime = 0;
        viewVisible = true;
    }

    @Override
    public String toString() {
        return "ViewTrackerHolder{" +
                "mView=" + mView +
                ", DE_TAG='" + DE_TAG + '\'' +
                ", openEx=" + openEx +
                ", mTrackerData=" + mTrackerData +
                ", addWidow=" + addWidow +
                ", viewVisible=" + viewVisible +
                ", effectiveViewVisible=" + effectiveViewVisible +
                ", pageVisible=" + pageVisible +
                ", exposureValidAreaPercent=" + exposureValidAreaPercent +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", exposureStartTime=" + exposureStartTime +
                ", exposureEndTime=" + exposureEndTime +
                ", lastExposureIntervalTime=" + lastExposureIntervalTime +
                ", mViewTrackerCustomer=" + mViewTrackerCustomer +
                ", mMyScrollChangedListener=" + mMyScrollChangedListener +
                ", coverTopY=" + coverTopY +
                ", isClear=" + isClear +
                ", reallyWidth=" + reallyWidth +
                '}';
    }

    /**
     * Content bound to a view; updateTrackerData compares the identity fields of its
     * mBiEventContent to decide whether to upload.
     */
    public static class TrackerData {

        public BiEventContent mBiEventContent;
        public int changeType;
        /**
         * Set to false to suppress uploads for this content while the timing still runs.
         */
        public boolean upload = true;

        public void setChangeType(int changeType) {
            this.changeType = changeType;
        }

        public BiEventContent getBiEventContent() {
            return mBiEventContent;
        }

        public int getChangeType() {
            return changeType;
        }

        @Override
        public String toString() {
            return "TrackerData{" +
                    "mBiEventContent=" + mBiEventContent +
                    ", changeType=" + changeType +
                    ", upload=" + upload +
                    '}';
        }
    }

    /**
     * Receives page focus events from the bus. It ignores them after clear() or when the holder
     * was built with openEx false.
     */
    public static class ViewTrackerCustomer implements Consumer<ViewTrackerHolder.ViewTrackFocus> {
        public static final String TAG = "ViewTrackerCustomer";
        private ViewTrackerHolder mViewTrackerHolder;

        public ViewTrackerCustomer() {
        }

        public void setViewTrackerHolder(ViewTrackerHolder viewTrackerHolder) {
            mViewTrackerHolder = viewTrackerHolder;
        }

        public void clear() {
            mViewTrackerHolder = null;
        }

        @Override
        public void accept(ViewTrackerHolder.ViewTrackFocus status) throws Exception {
            if (mViewTrackerHolder == null || !mViewTrackerHolder.isOpenEx()) {
                return;
            }
            mViewTrackerHolder.visibleChange(status);
            DebugLog.logDebug(TAG, "accept mTrackerData: " + " " + "toString:" + mViewTrackerHolder.toString() + " visible:" + status.visible);
        }
    }


    /**
     * Event object posted on the bus, carrying whether the page gained or lost focus.
     */
    public static class ViewTrackFocus {

        boolean visible;

        public ViewTrackFocus(boolean visible) {
            this.visible = visible;
        }

        @Override
        public String toString() {
            return "ViewTrackFocus{" +
                    "visible=" + visible +
                    '}';
        }
    }


    /**
     * Runs on every view tree scroll. It recomputes both visibility levels from the view's global
     * visible rectangle and switches each timer only when its level actually changes.
     */
    private class MyScrollChangedListener
            implements ViewTreeObserver.OnScrollChangedListener {

        @Override
        public void onScrollChanged() {
            if (!isToAdjustVisible()) {
                return;
            }
            Rect rect = new Rect();
            boolean visible = mView.getGlobalVisibleRect(rect);
            int width = mView.getWidth();
            int height = mView.getHeight();
            float viewArea = reallyArea(width, height);
            int visibleWidth = rect.width();
            int visibleHeight = rect.height();
            // Visible area from the clipped rectangle; viewArea uses the full width and height,
            // and their ratio drives the effective check.
            float visibleViewArea = visibleWidth * visibleHeight;
            int[] location = new int[2];
            boolean adjustedVisible = visible;
            if (coverTopY > 0 && visible) {
                mView.getLocationOnScreen(location);
                //这个时候计算高度，告诉用户在显示
                adjustedVisible = adjustVisibleY(
                        visible, coverTopY, location[1], height
                );
            }
            // Both areas must be positive: a view that is not yet laid out, or is fully clipped,
            // falls into the branch that ends both stretches.
            if (adjustedVisible && viewArea > 0 && visibleViewArea > 0) {
                //有用高宽
                boolean effectiveVisible = adjustVisibleEffectiveY(
                        coverTopY, location[1], visibleViewArea, viewArea, exposureValidAreaPercent,
                        height
                );
                //触发有效曝光
                if (effectiveVisible) {
                    if (!effectiveViewVisible) {
                        effectiveVisibleScrollChange(effectiveVisible);
                    }
                } else {
                    if (effectiveViewVisible) {
                        effectiveVisibleScrollChange(effectiveVisible);
                    }
                }
                if (!viewVisible) {
                    visibleScrollChange(true);
                }
            } else {//不必在曝光，一般是不可见了
                if (effectiveViewVisible) {
                    effectiveVisibleScrollChange(false);
                }
                if (viewVisible) {
                    visibleScrollChange(false);
                }
            }
            DebugLog.logDebug(TAG,
                    DE_TAG
                            + " :onScrollChanged: visible" + visible + " visible width:" + rect.width() + " visible height:" + rect.height() + " width:" + width + " height:" + height + " viewArea:" + viewArea + " visibleViewArea:" + visibleViewArea + " " + "toString:" + ViewTrackerHolder.this.toString());

        }
    }

    /**
     * First checks the visible area ratio against the threshold. With a cover line set and the
     * view below the top of the screen, it then checks the part of the height below the line. For
     * example, y 100, height 300 and coverTopY 150 give a visibleBottom of 250 and 250/300 ≈ 0.83,
     * which passes the default.
     */
    private boolean adjustVisibleEffectiveY(int coverTopY, int viewY, float visibleViewArea, float viewArea, float exposureValidAreaPercent, int height) {
        boolean visible = visibleViewArea * 1d / (viewArea * 1d) >= exposureValidAreaPercent ? true : false;
        if (coverTopY > 0) {
            if (!visible) {
                return visible;
            }
            int visibleBottom = viewY + height - coverTopY;
            boolean checkCoverBottom = (viewY > 0 && visibleBottom < height);
            if (checkCoverBottom) {
                visible = visibleBottom * 1f / (height * 1d) >= exposureValidAreaPercent ? true : false;
            }
        }
        return visible;
    }

    /**
     * For example, y 50, height 100 and coverTopY 200 put the bottom edge at 150, which is not
     * below 200, so the view counts as hidden.
     */
    private boolean adjustVisibleY(boolean visible, int coverTopY, int viewY, int height) {
        if (visible) {
            if (coverTopY > 0) {
                visible = (viewY + height > coverTopY);
            }
        }
        return visible;
    }

}
