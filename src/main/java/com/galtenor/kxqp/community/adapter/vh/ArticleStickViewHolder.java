/*
 * Renders a pinned notice as one line of text: a coloured tag badge, a space, then the notice
 * text. The badge label and colours come from the notice's ArticleTag when one is present, and
 * fall back to the holder's defaults for empty or unparseable values. Tapping the row opens the
 * article detail screen with the notice's video height and width.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.SpannableTextHelper;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.ArticleTag;
import com.galtenor.kxqp.community.model.entity.CommunityNotice;
import com.galtenor.kxqp.community.ui.ArticleDetailActivity;

public class ArticleStickViewHolder extends BaseMultiViewHolder implements Trackable {
    private final TextView textView;
    private CommunityNotice notice;
    /**
     * Default badge colours, used when the notice has no tag or the tag's colour strings are empty
     * or invalid.
     */
    private final int textColor = Color.parseColor("#FF8015");
    private final int backgroundColor = Color.parseColor("#1AFF8015");

    public ArticleStickViewHolder(@NonNull View itemView) {
        super(itemView);
        // The item view itself must be a TextView, because the cast fails otherwise.
        this.textView = ((TextView) itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (ClickGuard.isFastClick(v)) {
                    return;
                }
                // Before the first bind there is no notice, so the tap does nothing.
                if (notice != null) {
                    Context context = v.getContext();
                    ArticleDetailActivity.startWithVideoSize(context, notice.id, notice.getVideoHeight(), notice.getVideoWidth());
                    ViewTracker.trackAppClickDefault(itemView);
                }
            }
        });
        ViewTracker.setParamsProvider(itemView, this);
        ViewTracker.observeDefault(itemView);
    }

    @Override
    public void bind(int position, @Nullable AdapterItem item) {
        if (item instanceof CommunityNotice) {
            this.notice = (CommunityNotice) item;
            textView.setText(buildNoticeText(this.notice));
        }
    }

    /**
     * Returns an empty string for null. With no tag, the default label keeps its padding spaces. A
     * tag named "Hot" becomes " Hot ", and an empty name keeps the default label.
     */
    public CharSequence buildNoticeText(CommunityNotice notice) {
        if (notice == null) {
            return "";
        }
        String tag = " 置顶 ";
        int textColor = this.textColor;
        int backgroundColor = this.backgroundColor;

        ArticleTag noticeTag = notice.tag;
        Log.e("ArticleStickViewHolder", "getNotice: " + noticeTag);
        if (noticeTag != null) {
            if (!TextUtils.isEmpty(noticeTag.name)) {
                tag = " " + noticeTag.name + " ";
            }
            // The colours are taken from the tag even when its name is empty, so a nameless tag
            // can still restyle the default label.
            textColor = getColor(noticeTag.color, this.textColor);
            backgroundColor = getColor(noticeTag.background, this.backgroundColor);
        }
        // The badge is appended first, then a single space, then the notice text.
        return SpannableTextHelper.appendTag(new SpannableStringBuilder(), tag, textColor, backgroundColor)
                .append(" ").append(notice.getNotice());
    }

    /**
     * Returns the parsed colour, or defaultValue when the string is empty or fails to parse.
     * Color.parseColor throws IllegalArgumentException for input such as "#GG0000", which is
     * logged and replaced with the default.
     */
    private static int getColor(String colorValue, int defaultValue) {
        if (!TextUtils.isEmpty(colorValue)) {
            try {
                return Color.parseColor(colorValue);
            } catch (Exception e) {
                Log.e("ArticleStickViewHolder", "getColor: " + colorValue);
            }
        }
        return defaultValue;
    }

    @Override
    public void trackParams(TrackParams params) {
        // Params are cleared while nothing is bound, and otherwise are filled from the notice and
        // its adapter position.
        if (notice == null) {
            params.clear();
        } else {
            TrackReporter.fillContentParams(params, notice, getAdapterPosition());
        }
    }
}
