package com.galtenor.kxqp.gs.discover.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment input that holds images among its text: an image is the tag {@code <img src="url"/>} in the text
 * (so the text sent is the comment's HTML), shown as the picture itself. Keeps the list of image URLs it holds.
 */
public class ImageTextEditView extends EditText {

    private List<String> imageList = new ArrayList<>();

    public ImageTextEditView(Context context) {
        super(context);
    }

    public ImageTextEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageTextEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Inserts the image at the cursor, as its tag shown as the picture. */
    public void insertText(String path) {
        if (path == null) {
            return;
        }
        String tag = "<img src=\"" + path + "\"/>";
        Editable editable = getEditableText();
        int start = Math.max(getSelectionStart(), 0);
        editable.insert(start, tag);
        final int end = start + tag.length();
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        Drawable placeholder = new ColorDrawable(Color.LTGRAY);
        placeholder.setBounds(0, 0, size, size);
        final ImageSpan placeholderSpan = new ImageSpan(placeholder);
        final int spanStart = start;
        editable.setSpan(placeholderSpan, spanStart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        imageList.add(path);
        setSelection(Math.min(end, editable.length()));
        Glide.with(this).asBitmap().load(path).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                Editable text = getEditableText();
                int at = text.getSpanStart(placeholderSpan);
                int to = text.getSpanEnd(placeholderSpan);
                if (at < 0) {
                    return;
                }
                text.removeSpan(placeholderSpan);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), resource);
                int maxWidth = Math.max(getWidth() - getPaddingLeft() - getPaddingRight(), 1);
                int width = resource.getWidth();
                int height = resource.getHeight();
                if (width > maxWidth) {
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                drawable.setBounds(0, 0, width, height);
                text.setSpan(new ImageSpan(drawable), at, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /** Inserts the image at the cursor; with newLine it starts a line of its own and the text goes on below it. */
    public void insertImage(String url, boolean newLine) {
        if (newLine && getSelectionStart() > 0
                && getEditableText().charAt(getSelectionStart() - 1) != '\n') {
            getEditableText().insert(getSelectionStart(), "\n");
        }
        insertText(url);
        if (newLine) {
            getEditableText().insert(getSelectionStart(), "\n");
        }
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList == null ? new ArrayList<String>() : new ArrayList<>(imageList);
    }

    public List<String> getImageList() {
        return imageList;
    }
}
