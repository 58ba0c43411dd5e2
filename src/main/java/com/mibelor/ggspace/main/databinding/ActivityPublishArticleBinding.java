/*
 * Binds the activity_publish_article layout to typed view references. inflate builds that layout
 * and passes its root to bind. bind finds thirty child views by id and calls the private
 * constructor only after every lookup has succeeded, so each public field holds a non-null view
 * from that hierarchy. A missing child stops binding with a NullPointerException naming its id,
 * and the root view must be a FrameLayout. getRoot and getRootLayout return the view given to
 * bind, not the inner v_root frame.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.rich.h5.RichEditor;
import com.galtenor.kxqp.community.widgets.ArticleFuncView;
import com.galtenor.kxqp.community.widgets.banner.BannerViewPager;
import com.galtenor.kxqp.community.widgets.banner.indicator.style.SpringAlphaIndicatorView;
import com.google.android.material.imageview.ShapeableImageView;

public final class ActivityPublishArticleBinding implements ViewBinding {
    /**
     * The view passed to bind, cast to FrameLayout; it is distinct from innerRootLayout, which is
     * a child found under it.
     */
    private final FrameLayout rootLayout;
    
    public final EditText editTitle;
    
    /**
     * A ConstraintLayout Group, so setting its visibility also applies to each view it references.
     */
    public final Group bannerTipGroup;
    
    public final ShapeableImageView videoImage;
    
    public final RichEditor richEditor;
    
    public final RecyclerView classifyRecycler;
    
    public final RecyclerView classifyChildRecycler;
    
    public final RecyclerView recommendTopicsRecycler;
    
    public final RecyclerView topicsRecycler;
    
    public final TextView classifyText;
    
    public final TextView communityText;
    
    public final TextView draftCountText;
    
    public final TextView draftsText;
    
    public final TextView platesText;
    
    public final TextView publishText;
    
    public final ImageView addImageView;
    
    /**
     * Although its id starts with v_, this view is looked up and stored as a TextView, so a
     * different widget type at that id fails the cast in bind.
     */
    public final TextView addTopicText;
    
    public final ImageView addVideoView;
    
    public final ArticleFuncView articleFuncView;
    
    public final View bottomLine;
    
    public final TextView changeCoverText;
    
    public final ImageView closeImage;
    
    /**
     * Held as a FrameLayout container rather than an image, so any child icon is reached through
     * this layout.
     */
    public final FrameLayout delVideoLayout;
    
    public final SpringAlphaIndicatorView indicatorView;
    
    public final View lineView;
    
    public final FrameLayout publishLayout;
    
    /**
     * Comes from R.id.v_root, which bind reports as "vRoot" when missing; it is not the same view
     * as rootLayout.
     */
    public final FrameLayout innerRootLayout;
    
    public final TextView titleTipText;
    
    public final LinearLayout topicsLayout;
    
    public final FrameLayout videoLayout;
    
    /**
     * Found at R.id.vp_tip and is the last lookup in bind, so it is checked only after all the
     * other children are present.
     */
    public final BannerViewPager tipPager;
    
    @Override
    public View getRoot() {
        return getRootLayout();
    }
    
    /**
     * Private, so bind is the only way to create an instance; the thirty children arrive in the
     * same order bind looks them up and are stored without further checks.
     */
    private ActivityPublishArticleBinding(final FrameLayout rootLayout, final EditText editTitle, final Group bannerTipGroup, final ShapeableImageView videoImage, final RichEditor richEditor, final RecyclerView classifyRecycler, final RecyclerView classifyChildRecycler, final RecyclerView recommendTopicsRecycler, final RecyclerView topicsRecycler, final TextView classifyText, final TextView communityText, final TextView draftCountText, final TextView draftsText, final TextView platesText, final TextView publishText, final ImageView addImageView, final TextView addTopicText, final ImageView addVideoView, final ArticleFuncView articleFuncView, final View bottomLine, final TextView changeCoverText, final ImageView closeImage, final FrameLayout delVideoLayout, final SpringAlphaIndicatorView indicatorView, final View lineView, final FrameLayout publishLayout, final FrameLayout innerRootLayout, final TextView titleTipText, final LinearLayout topicsLayout, final FrameLayout videoLayout, final BannerViewPager tipPager) {
        this.rootLayout = rootLayout;
        this.editTitle = editTitle;
        this.bannerTipGroup = bannerTipGroup;
        this.videoImage = videoImage;
        this.richEditor = richEditor;
        this.classifyRecycler = classifyRecycler;
        this.classifyChildRecycler = classifyChildRecycler;
        this.recommendTopicsRecycler = recommendTopicsRecycler;
        this.topicsRecycler = topicsRecycler;
        this.classifyText = classifyText;
        this.communityText = communityText;
        this.draftCountText = draftCountText;
        this.draftsText = draftsText;
        this.platesText = platesText;
        this.publishText = publishText;
        this.addImageView = addImageView;
        this.addTopicText = addTopicText;
        this.addVideoView = addVideoView;
        this.articleFuncView = articleFuncView;
        this.bottomLine = bottomLine;
        this.changeCoverText = changeCoverText;
        this.closeImage = closeImage;
        this.delVideoLayout = delVideoLayout;
        this.indicatorView = indicatorView;
        this.lineView = lineView;
        this.publishLayout = publishLayout;
        this.innerRootLayout = innerRootLayout;
        this.titleTipText = titleTipText;
        this.topicsLayout = topicsLayout;
        this.videoLayout = videoLayout;
        this.tipPager = tipPager;
    }
    
    /**
     * Returns the root exactly as cast in bind; getRoot exposes the same object typed as View.
     */
    public FrameLayout getRootLayout() {
        return rootLayout;
    }
    
    /**
     * With no parent, the inflater has no ViewGroup to build LayoutParams from, so the layout_
     * attributes on the layout's root element are not applied.
     */
    public static ActivityPublishArticleBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }
    
    /**
     * parent may be null only when attachToParent is false; otherwise parent.addView below throws
     * a NullPointerException.
     */
    public static ActivityPublishArticleBinding inflate(final LayoutInflater layoutInflater,
                                                        final ViewGroup parent,
                                                        final boolean attachToParent) {
        // Inflating with attachToRoot false makes the inflater return the layout's own root rather
        // than parent, which bind needs for its FrameLayout cast. Passing parent still lets the
        // inflater create matching LayoutParams.
        View root = layoutInflater.inflate(R.layout.activity_publish_article, parent, false);
        // Attaching here instead of inside inflate keeps root pointing at the layout root. Because
        // bind runs afterwards, a missing child throws after the view has already been added to
        // parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    /**
     * Works on any view whose subtree holds these ids, not just one from inflate. Each
     * findViewById result is assigned to a typed local, so a view of the wrong class at an id
     * throws ClassCastException instead of the missing-view error.
     */
    public static ActivityPublishArticleBinding bind(final View rootView) {
        // Looks up every required child in turn; the first missing one is reported by name.
        String missingId;
        // A break leaves this labeled block, skips the return and reaches the throw below. Java
        // keeps labels in a separate namespace from local variables, so the label may share the
        // variable's name.
        missingId: {
            // missingId is set before each lookup, so when a break happens it holds the name of
            // the view that was null. Example: et_title is found but g_banner_tip is not, so
            // missingId is "gBannerTip" and the message ends with "gBannerTip".
            missingId = "etTitle";
            final EditText editTitle = rootView.findViewById(R.id.et_title);
            if (editTitle == null) {
                break missingId;
            }
            
            missingId = "gBannerTip";
            final Group bannerTipGroup = rootView.findViewById(R.id.g_banner_tip);
            if (bannerTipGroup == null) {
                break missingId;
            }
            
            missingId = "ivVideo";
            final ShapeableImageView videoImage = rootView.findViewById(R.id.iv_video);
            if (videoImage == null) {
                break missingId;
            }
            
            missingId = "richEditor";
            final RichEditor richEditor = rootView.findViewById(R.id.rich_editor);
            if (richEditor == null) {
                break missingId;
            }
            
            missingId = "rvClassify";
            final RecyclerView classifyRecycler = rootView.findViewById(R.id.rv_classify);
            if (classifyRecycler == null) {
                break missingId;
            }
            
            missingId = "rvClassifyChild";
            final RecyclerView classifyChildRecycler = rootView.findViewById(R.id.rv_classify_child);
            if (classifyChildRecycler == null) {
                break missingId;
            }
            
            missingId = "rvRecommendTopics";
            final RecyclerView recommendTopicsRecycler = rootView.findViewById(R.id.rv_recommend_topics);
            if (recommendTopicsRecycler == null) {
                break missingId;
            }
            
            missingId = "rvTopics";
            final RecyclerView topicsRecycler = rootView.findViewById(R.id.rv_topics);
            if (topicsRecycler == null) {
                break missingId;
            }
            
            missingId = "tvClassify";
            final TextView classifyText = rootView.findViewById(R.id.tv_classify);
            if (classifyText == null) {
                break missingId;
            }
            
            missingId = "tvCommunity";
            final TextView communityText = rootView.findViewById(R.id.tv_community);
            if (communityText == null) {
                break missingId;
            }
            
            missingId = "tvDraftCount";
            final TextView draftCountText = rootView.findViewById(R.id.tv_draft_count);
            if (draftCountText == null) {
                break missingId;
            }
            
            missingId = "tvDrafts";
            final TextView draftsText = rootView.findViewById(R.id.tv_drafts);
            if (draftsText == null) {
                break missingId;
            }
            
            missingId = "tvPlates";
            final TextView platesText = rootView.findViewById(R.id.tv_plates);
            if (platesText == null) {
                break missingId;
            }
            
            missingId = "tvPublish";
            final TextView publishText = rootView.findViewById(R.id.tv_publish);
            if (publishText == null) {
                break missingId;
            }
            
            missingId = "vAddImg";
            final ImageView addImageView = rootView.findViewById(R.id.v_add_img);
            if (addImageView == null) {
                break missingId;
            }
            
            missingId = "vAddTopic";
            final TextView addTopicText = rootView.findViewById(R.id.v_add_topic);
            if (addTopicText == null) {
                break missingId;
            }
            
            missingId = "vAddVideo";
            final ImageView addVideoView = rootView.findViewById(R.id.v_add_video);
            if (addVideoView == null) {
                break missingId;
            }
            
            missingId = "vArticleFunc";
            final ArticleFuncView articleFuncView = rootView.findViewById(R.id.v_article_func);
            if (articleFuncView == null) {
                break missingId;
            }
            
            missingId = "vBottomLine";
            final View bottomLine = rootView.findViewById(R.id.v_bottom_line);
            if (bottomLine == null) {
                break missingId;
            }
            
            missingId = "vChangeCover";
            final TextView changeCoverText = rootView.findViewById(R.id.v_change_cover);
            if (changeCoverText == null) {
                break missingId;
            }
            
            missingId = "vClose";
            final ImageView closeImage = rootView.findViewById(R.id.v_close);
            if (closeImage == null) {
                break missingId;
            }
            
            missingId = "vDelVideo";
            final FrameLayout delVideoLayout = rootView.findViewById(R.id.v_del_video);
            if (delVideoLayout == null) {
                break missingId;
            }
            
            missingId = "vIndicator";
            final SpringAlphaIndicatorView indicatorView = rootView.findViewById(R.id.v_indicator);
            if (indicatorView == null) {
                break missingId;
            }
            
            missingId = "vLine";
            final View lineView = rootView.findViewById(R.id.v_line);
            if (lineView == null) {
                break missingId;
            }
            
            missingId = "vPublish";
            final FrameLayout publishLayout = rootView.findViewById(R.id.v_publish);
            if (publishLayout == null) {
                break missingId;
            }
            
            missingId = "vRoot";
            // The local is named vRoot to match the reported id and is stored as innerRootLayout
            // by the constructor.
            final FrameLayout vRoot = rootView.findViewById(R.id.v_root);
            if (vRoot == null) {
                break missingId;
            }
            
            missingId = "vTitleTip";
            final TextView titleTipText = rootView.findViewById(R.id.v_title_tip);
            if (titleTipText == null) {
                break missingId;
            }
            
            missingId = "vTopics";
            final LinearLayout topicsLayout = rootView.findViewById(R.id.v_topics);
            if (topicsLayout == null) {
                break missingId;
            }
            
            missingId = "vVideo";
            final FrameLayout videoLayout = rootView.findViewById(R.id.v_video);
            if (videoLayout == null) {
                break missingId;
            }
            
            missingId = "vpTip";
            final BannerViewPager tipPager = rootView.findViewById(R.id.vp_tip);
            if (tipPager == null) {
                break missingId;
            }
            
            // The cast to FrameLayout happens only after all thirty lookups succeed, so a root of
            // another type throws ClassCastException rather than the missing-view exception.
            return new ActivityPublishArticleBinding((FrameLayout) rootView, editTitle, bannerTipGroup,
                    videoImage, richEditor, classifyRecycler, classifyChildRecycler, recommendTopicsRecycler,
                    topicsRecycler, classifyText, communityText, draftCountText, draftsText, platesText, publishText,
                    addImageView, addTopicText, addVideoView, articleFuncView, bottomLine, changeCoverText, closeImage,
                    delVideoLayout, indicatorView, lineView, publishLayout, vRoot, titleTipText, topicsLayout,
                    videoLayout, tipPager);
        }
        // Reached only through a break. The message joins the fixed prefix with the camel-case id
        // name, such as "etTitle", not with the Java field name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
