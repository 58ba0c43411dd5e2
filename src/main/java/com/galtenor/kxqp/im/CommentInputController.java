/*
 * Drives a bottom comment bar made of a text field with a send button, an emoji panel and an
 * image-picker button, all found inside the root view given to the constructor. show or showAt
 * restores the last saved draft, applies a 1000-character limit and reveals the bar with the
 * keyboard. hidePanel, posted to the view's queue, hides the keyboard, saves the trimmed draft
 * into inputText and hides the bar and the emoji panel. For ComponentActivity hosts, a keyboard
 * listener sizes the emoji panel to the keyboard height so the panel fills the keyboard's space
 * when they swap. Sending trims the text and hands it to OnSendListener, and image selection goes
 * through a storage-permission request to the photo selector.
 */
package com.galtenor.kxqp.im;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ComponentActivity;
import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.permissions.core.PermissionCallback;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.PhotoFilters;
import com.galtenor.kxqp.community.helper.SoftKeyboardHelper;
import com.galtenor.kxqp.emoji.Emoji;
import com.galtenor.kxqp.emoji.EmojiCategoryAdapter;
import com.galtenor.kxqp.emoji.EmojiClickListener;
import com.galtenor.kxqp.emoji.EmojiManager;
import com.galtenor.kxqp.emoji.EmojiPagerAdapter;
import com.galtenor.kxqp.emoji.EmojiSpanHelper;
import com.galtenor.kxqp.emoji.FaceInputView;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.PhotoSelector;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.PhotoSpec;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.engine.ImageEngine;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.engine.impl.GlideEngine;

import java.util.HashMap;
import java.util.Map;

public class CommentInputController implements View.OnClickListener {
    private final Activity activity;
    private final View rootView;
    private final Fragment fragment;
    /**
     * spaceView is the area outside the input bar, and a click on it or a back press hides the
     * panel.
     */
    private View spaceView, inputView;
    private View submitButton, addImageButton, addFaceButton;
    private FaceInputView faceInputView;
    private EditText commentInput;

    private final OnSendListener listener;
    private ImageEngine photoLoader;
    /**
     * Still 0 during construction, so the setBottomInset call at the end of bindViews sets the
     * bar's bottom padding to 0 unless it already is 0.
     */
    private int bottomInset;
    /**
     * Draft saved by hidePanel and restored by showAt; it stays null until the panel is first
     * hidden, and then showAt skips the cursor move.
     */
    private String inputText;
    private final Context context;

    /**
     * Keeps one filter array per maximum length, so repeated showAt calls reuse the same
     * LengthFilter instead of creating a new one.
     */
    private final Map<Integer, InputFilter[]> filterCache = new HashMap<>(2);

    public CommentInputController(View rootView, OnSendListener listener) {
        this(null, rootView, listener);
    }

    /**
     * rootView must contain every id that bindViews looks up. fragment may be null, and then the
     * photo selector is started from the activity found through the view's context.
     */
    public CommentInputController(Fragment fragment,
                                  View rootView,
                                  OnSendListener listener) {
        this.rootView = rootView;
        this.context = rootView.getContext();
        this.activity = ActivityUtils.toActivity(context);
        this.fragment = fragment;
        this.listener = listener;
        bindViews(rootView);

        // The keyboard callbacks are registered only for ComponentActivity hosts; otherwise the
        // emoji panel is never resized to the keyboard.
        if (this.activity instanceof ComponentActivity) {
            SoftKeyboardHelper.attach((ComponentActivity) this.activity, new SoftKeyboardHelper.KeyboardListener() {
                @Override
                public void onKeyboardShown(int keyboardHeight) {
                    // Example: the keyboard appears at 840 px while the panel height is 0, so the
                    // height becomes 840 and a layout pass runs; later shows at 840 skip the
                    // relayout.
                    if (keyboardHeight != faceInputView.getLayoutParams().height) {
                        faceInputView.getLayoutParams().height = keyboardHeight;
                        faceInputView.requestLayout();
                    }
                    // make face input invisible
                    faceInputView.setVisibility(View.INVISIBLE);
                    if (addFaceButton.isSelected()) {
                        addFaceButton.setSelected(false);
                    }
                }

                @Override
                public void onKeyboardHidden() {
                    // real hide after keyboard is hidden
                    if (faceInputView.getVisibility() == View.INVISIBLE) {
                        faceInputView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Applies the inset as the input bar's bottom padding and keeps its other paddings; it does
     * nothing while inputView is unbound or already has that padding.
     */
    public void setBottomInset(int bottomInset) {
        if (this.bottomInset != bottomInset) {
            this.bottomInset = bottomInset;
        }
        if (inputView == null || inputView.getPaddingBottom() == bottomInset) {
            return;
        }
        inputView.setPadding(inputView.getPaddingStart(), inputView.getPaddingTop(),
                inputView.getPaddingEnd(), bottomInset);
    }

    /**
     * Example: the first call with 1000 builds and caches a one-element array, and later calls
     * with 1000 return that same array.
     */
    private InputFilter[] getLengthFilters(int maxLength) {
        InputFilter[] filters = filterCache.get(maxLength);
        if (filters == null) {
            filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
            filterCache.put(maxLength, filters);
        }
        return filters;
    }

    /**
     * The field is emptied before hidePanel, whose posted runnable then captures it, so the saved
     * draft becomes an empty string.
     */
    public void clear() {
        commentInput.setText("");
        hidePanel();
    }

    public void show() {
        showAt(null);
    }

    /**
     * The anchor's height becomes the root's top padding so the bar sits below that view; with
     * null the padding stays as it is.
     */
    public void showAt(View value) {
        commentInput.setHint("请输入消息...");
        commentInput.setText(inputText);
        // Turns emoji keys in the restored draft into image spans.
        EmojiSpanHelper.addEmojiSpansDefaultScale(commentInput.getText());
        commentInput.setFilters(getLengthFilters(1000));
        if (!TextUtils.isEmpty(inputText)) {
            commentInput.setSelection(inputText.length());
        }

        addImageButton.setVisibility(View.VISIBLE);
        if (value != null) {
            rootView.setPadding(rootView.getPaddingStart(), value.getHeight(),
                    rootView.getPaddingEnd(), rootView.getPaddingBottom());
        }
        showPanel();
    }

    /**
     * The keyboard request is posted so that it runs after the now-visible bar has gone through
     * the view queue.
     */
    private void showPanel() {
        rootView.animate().alpha(1).start();
        rootView.setVisibility(View.VISIBLE);
        commentInput.requestFocus();

        // show keyboard
        rootView.post(new Runnable() {
            @Override
            public void run() {
                focusInput();
            }
        });
    }

    /**
     * Every step runs later on the UI thread, so captureText reads the field as it is then, not as
     * it was when hidePanel was called.
     */
    private void hidePanel() {
        rootView.post(new Runnable() {
            @Override
            public void run() {
                SoftKeyboardHelper.hideKeyboardForView(commentInput);
                captureText();
                rootView.animate().alpha(0).start();
                rootView.setVisibility(View.GONE);
                faceInputView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Example: "  hi  " is saved as "hi".
     */
    private void captureText() {
        inputText = commentInput.getText() == null ? "" : commentInput.getText().toString().trim();
    }

    private void bindViews(View rootView) {
        spaceView = rootView.findViewById(R.id.v_space);
        inputView = rootView.findViewById(R.id.v_input);
        faceInputView = rootView.findViewById(R.id.v_face_input);

        submitButton = rootView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        spaceView.setOnClickListener(this);
        inputView.setOnClickListener(this);

        addImageButton = rootView.findViewById(R.id.v_add_img);
        addImageButton.setOnClickListener(this);
        addFaceButton = rootView.findViewById(R.id.v_add_face);
        addFaceButton.setOnClickListener(this);

        commentInput = rootView.findViewById(R.id.edt_comment);
        // The pager and the category strip are both fed EmojiManager.categories, so each category
        // page lines up with its tab.
        EmojiPagerAdapter emojiPagerAdapter = new EmojiPagerAdapter();
        emojiPagerAdapter.setCategories(EmojiManager.categories);
        faceInputView.setEmojiPagerAdapter(emojiPagerAdapter);
        EmojiCategoryAdapter emojiCategoryAdapter = new EmojiCategoryAdapter();
        emojiCategoryAdapter.setItems(EmojiManager.categories);
        faceInputView.setCategoryAdapter(emojiCategoryAdapter);
        faceInputView.setOnEmojiClickListener(new EmojiClickListener() {
            @Override
            public void onEmojiClicked(Emoji emoji) {
                insertEmoji(emoji);
            }

            @Override
            public void onDeleteClicked() {
                // A synthetic DEL key is used so that deleting from the panel takes the same path
                // as the keyboard's delete key.
                sendBackspace();
            }
        });
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The send button is enabled while the field holds any text, whitespace included;
                // submit then rejects whitespace-only text with a toast.
                updateSubmitState();
            }
        });

        setBottomInset(bottomInset);
    }


    private void updateSubmitState() {
        submitButton.setEnabled(!TextUtils.isEmpty(commentInput.getText()));
    }

    /**
     * Example with no selection: the cursor is at 3 and the key is 4 characters long; the key is
     * inserted at 3, the cursor moves to 7, the span covers 3 to 7, and the cursor is set to 7.
     */
    private void insertEmoji(Emoji emoji) {
        if (emoji == null) {
            return;
        }
        Editable editable = commentInput.getText();
        // Returns without a change when EmojiSpanHelper.canAddEmoji refuses the current text.
        if (!EmojiSpanHelper.canAddEmoji(editable)) {
            return;
        }
        int start = commentInput.getSelectionStart();
        editable.insert(start, emoji.getKey());
        int end = commentInput.getSelectionEnd();
        EmojiSpanHelper.addEmojiSpansRangeDefaults(editable, start, end - start);
        commentInput.setSelection(end);
    }

    private void sendBackspace() {
        if (TextUtils.isEmpty(commentInput.getText())) {
            Log.e("Ant", "onEmojiDelete: textInput is empty");
            return;
        }
        // Only a key-down event is dispatched.
        commentInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /**
     * Views are matched by identity after tracking and the fast-click guard. Taps on inputView
     * match no branch, so its listener only keeps them from reaching views behind it.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) {
            return;
        }

        if (v == submitButton) {
            submit();
        } else if (v == spaceView) {
            hidePanel();
        } else if (v == addImageButton) {
            // Once permission is granted, the bar is hidden before the picker opens; this code
            // does nothing on denial.
            PermissionHelper.requestWriteStorage(activity, new PermissionCallback() {
                @Override
                public void onGranted() {
                    hidePanel();
                    openPhotoPicker();
                }
            });
        } else if (v == addFaceButton) {
            // When the panel is visible, a tap brings the keyboard back, and onKeyboardShown then
            // makes the panel INVISIBLE and deselects the button. Otherwise the panel slides in
            // and the keyboard is hidden, and onKeyboardHidden leaves the VISIBLE panel in place.
            if (faceInputView.getVisibility() == View.VISIBLE) {
                focusInput();
            } else {
                if (!addFaceButton.isSelected()) {
                    addFaceButton.setSelected(true);
                }
                faceInputView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.bottom_ok_in));
                faceInputView.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        }
    }

    private void focusInput() {
        commentInput.requestFocus();
        SoftKeyboardHelper.showKeyboard(commentInput);
    }

    private void hideKeyboard() {
        SoftKeyboardHelper.hideKeyboardForView(commentInput);
    }

    private void openPhotoPicker() {
        // The Glide engine is created on first use and reused afterwards.
        if (photoLoader == null) {
            photoLoader = new GlideEngine();
        }

        PhotoSelector selector;
        // Starting from the fragment when one is given means the picked image is returned with
        // request code 101 to the fragment instead of the activity. The picker allows one image,
        // enables the camera, turns off original-size images and filters out oversized ones.
        if (fragment != null) {
            selector = PhotoSelector.from(fragment);
        } else {
            selector = PhotoSelector.from(activity);
        }
        selector.choose(PhotoSpec.ofImage())
                .countable(true)
                .theme(R.style.Matisse_Dracula)
                .capture(true)
                .maxSelectable(1)
                .originalEnable(false)
                .addFilter(PhotoFilters.getOversizeFilter())
                .imageEngine(photoLoader)
                .forResult(101);
    }

    /**
     * Does nothing without a listener. Text is trimmed before sending, and the field is left as it
     * is because clear() is the method that empties it.
     */
    private void submit() {
        if (listener == null) {
            return;
        }
        Editable editable = commentInput.getText();
        String value = editable == null ? "" : editable.toString().trim();
        if (TextUtils.isEmpty(value)) {
            Toast.makeText(context, R.string.comment_detail_input_content, Toast.LENGTH_SHORT).show();
            return;
        }

        listener.sendMessage(value);
    }

    /**
     * A visible bar is closed through spaceView's click path, and the back press counts as handled
     * even if the fast-click guard drops that click.
     */
    public boolean handleBackPressed() {
        if (rootView.getVisibility() == View.VISIBLE) {
            spaceView.performClick();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Receives only trimmed, non-empty text.
     */
    public interface OnSendListener {
        void sendMessage(String text);
    }

}
