/*
 * Binds the activity_search_planets layout to typed references. inflate builds the layout and
 * passes its root to bind, which finds nine child views by id before calling the private
 * constructor, so every public field is non-null once an instance exists. A missing child ends
 * binding with a NullPointerException naming its id. The root view itself must be a
 * ConstraintLayout.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.mibelor.ggspace.main.R;

public final class ActivitySearchPlanetsBinding implements ViewBinding {
    /**
     * The view handed to bind, cast to ConstraintLayout; it is separate from constraintRoot, which
     * is a child found at R.id.cl_root.
     */
    private final ConstraintLayout rootLayout;
    
    public final ConstraintLayout constraintRoot;
    
    public final EditText searchEdit;
    
    public final Guideline topGuideline;
    
    public final ImageView deleteImage;
    
    public final ImageView searchImage;
    
    public final RecyclerView contentRecycler;
    
    public final TextView cancelText;
    
    /**
     * Comes from R.id.v_root, reported as "vRoot" when missing; not the same view as rootLayout.
     */
    public final FrameLayout searchRootLayout;
    
    public final View searchBackgroundView;
    
    @Override
    public View getRoot() {
        return getRootLayout();
    }
    
    /**
     * Private, so only bind creates instances, passing the nine children in lookup order.
     */
    private ActivitySearchPlanetsBinding(final ConstraintLayout rootLayout, final ConstraintLayout constraintRoot,
                                         final EditText searchEdit, final Guideline topGuideline,
                                         final ImageView deleteImage, final ImageView searchImage,
                                         final RecyclerView contentRecycler, final TextView cancelText,
                                         final FrameLayout searchRootLayout, final View searchBackgroundView) {
        this.rootLayout = rootLayout;
        this.constraintRoot = constraintRoot;
        this.searchEdit = searchEdit;
        this.topGuideline = topGuideline;
        this.deleteImage = deleteImage;
        this.searchImage = searchImage;
        this.contentRecycler = contentRecycler;
        this.cancelText = cancelText;
        this.searchRootLayout = searchRootLayout;
        this.searchBackgroundView = searchBackgroundView;
    }
    
    public ConstraintLayout getRootLayout() {
        return rootLayout;
    }
    
    public static ActivitySearchPlanetsBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }
    
    /**
     * parent must be non-null when attachToParent is true. Inflating with attach false returns the
     * layout root itself for bind, while parent still supplies LayoutParams.
     */
    public static ActivitySearchPlanetsBinding inflate(final LayoutInflater layoutInflater,
                                                       final ViewGroup parent, final boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.activity_search_planets, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    /**
     * missingId is set before each lookup, so a break leaves the name of the null view; for
     * example, a missing iv_search yields "ivSearch". A view of the wrong class at an id throws
     * ClassCastException instead.
     */
    public static ActivitySearchPlanetsBinding bind(final View rootView) {
        // Looks up every required child in turn; the first missing one is reported by name.
        String missingId;
        missingId: {
            missingId = "clRoot";
            final ConstraintLayout clRoot = rootView.findViewById(R.id.cl_root);
            if (clRoot == null) {
                break missingId;
            }
            
            missingId = "etSearch";
            final EditText searchEdit = rootView.findViewById(R.id.et_search);
            if (searchEdit == null) {
                break missingId;
            }
            
            missingId = "glTop";
            final Guideline topGuideline = rootView.findViewById(R.id.gl_top);
            if (topGuideline == null) {
                break missingId;
            }
            
            missingId = "ivDelete";
            final ImageView deleteImage = rootView.findViewById(R.id.iv_delete);
            if (deleteImage == null) {
                break missingId;
            }
            
            missingId = "ivSearch";
            final ImageView searchImage = rootView.findViewById(R.id.iv_search);
            if (searchImage == null) {
                break missingId;
            }
            
            missingId = "rvContent";
            final RecyclerView contentRecycler = rootView.findViewById(R.id.rv_content);
            if (contentRecycler == null) {
                break missingId;
            }
            
            missingId = "tvCancel";
            final TextView cancelText = rootView.findViewById(R.id.tv_cancel);
            if (cancelText == null) {
                break missingId;
            }
            
            missingId = "vRoot";
            final FrameLayout vRoot = rootView.findViewById(R.id.v_root);
            if (vRoot == null) {
                break missingId;
            }
            
            missingId = "vSearchBackground";
            final View searchBackgroundView = rootView.findViewById(R.id.v_search_background);
            if (searchBackgroundView == null) {
                break missingId;
            }
            
            // The cast to ConstraintLayout runs only after all nine lookups succeed, so a root of
            // another type fails with ClassCastException, not the missing-view message.
            return new ActivitySearchPlanetsBinding((ConstraintLayout) rootView, clRoot, searchEdit, topGuideline,
                    deleteImage, searchImage, contentRecycler, cancelText, vRoot, searchBackgroundView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
