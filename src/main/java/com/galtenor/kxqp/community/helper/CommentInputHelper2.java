/*
 * Drives a slide-in comment composer for replying either to an article or to one of its comments.
 * The constructor binds the layout's views and, when it can reach a FragmentActivity, observes
 * view models for recommend types, the picker selection and the @-user chosen in a dialog, and
 * listens for soft-keyboard changes. replyToArticle and replyToComment set the hint, length limit,
 * draft text and toolbar, then showPanel reveals the composer, and hidePanel hides it and saves
 * the draft. A single bottomContainer holds either the emoji panel or the self-recommend panel in
 * the keyboard's place, sized to the last keyboard height. submit gathers text, images, the picker
 * value and mention JSON and hands them to CommentSubmitListener, while replyComment decides which
 * draft store and which rules apply.
 */
package com.galtenor.kxqp.community.helper;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.permissions.core.PermissionCallback;
import com.galtenor.kxqp.community.adapter.ArticleCommentAddImgAdapter;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ArticleComment;
import com.galtenor.kxqp.community.span.MentionUtil;
import com.galtenor.kxqp.community.vm.ArticleReplyRecommendTypesViewModel;
import com.galtenor.kxqp.community.vm.AtViewModel;
import com.galtenor.kxqp.community.vm.OnePickerViewModel;
import com.galtenor.kxqp.community.widgets.SelfRecommendView;
import com.galtenor.kxqp.community.widgets.dialog.SelectAtDialog;
import com.galtenor.kxqp.emoji.Emoji;
import com.galtenor.kxqp.emoji.EmojiCategoryAdapter;
import com.galtenor.kxqp.emoji.EmojiClickListener;
import com.galtenor.kxqp.emoji.EmojiManager;
import com.galtenor.kxqp.emoji.EmojiPagerAdapter;
import com.galtenor.kxqp.emoji.EmojiSpanHelper;
import com.galtenor.kxqp.emoji.FaceInputView;
import com.galtenor.kxqp.gs.bean.FollowUserItem;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.PhotoSpec;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.PhotoSelector;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.engine.ImageEngine;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.engine.impl.GlideEngine;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 评论输入框
 */
public class CommentInputHelper2 implements View.OnClickListener {
    private final View rootView;
    private View spaceView;
    private ViewGroup bottomContainer;
    private View submitButton;
    private EditText commentInput;
    private View inputView;
    private View switchSizeButton;
    private RecyclerView imgList;
    private ArticleCommentAddImgAdapter imgAdapter;
    private View addFaceView;
    private View addImgView;
    private View recommendView;
    private View addAtView;

    private FaceInputView faceInputView;

    /**
     * Drafts for replies to comments, keyed by ArticleComment.id. saveDraft writes them and
     * replyToComment reads them back.
     */
    private final Map<Integer, String> commentDrafts = new HashMap<>();
    /**
     * Draft for a reply to the article itself, used while replyComment is null.
     */
    private String draftText;
    /**
     * Target comment, or null in article mode. It switches the draft store, the length limit,
     * image support and the submit rules.
     */
    private ArticleComment replyComment;

    /**
     * Image paths for an article reply. It stays null until addImages adds some, and reset sets it
     * back to null.
     */
    private List<String> imagePaths;
    private ImageEngine imageSelector;

    private final String submitHint;
    private final Context context;
    private Activity activity;
    private final Fragment fragment;
    private final String authorLabel;
    private int ownerId;
    private final CommentSubmitListener submitListener;
    /**
     * Caches one single-LengthFilter array per max length, so switching between the 5000 and 1000
     * limits reuses the same arrays.
     */
    private final Map<Integer, InputFilter[]> lengthFilters = new HashMap<>(2);

    private SelectAtDialog atDialog;
    private SelfRecommendView selfRecommendView;

    private ArticleReplyRecommendTypesViewModel recommendTypesViewModel;
    private OnePickerViewModel onePickerViewModel;
    private AtViewModel atViewModel;

    public CommentInputHelper2(int ownerId, View view, CommentSubmitListener submitListener) {
        this(null, ownerId, view, submitListener);
    }

    public CommentInputHelper2(Fragment fragment, int ownerId, View view, CommentSubmitListener submitListener) {
        this.ownerId = ownerId;
        this.rootView = view;
        this.context = view.getContext();
        // ActivityUtils.toActivity may yield null, so the fragment's activity is tried below as a
        // fallback.
        this.activity = ActivityUtils.toActivity(context);
        this.fragment = fragment;
        this.submitListener = submitListener;
        initViews(view);

        submitHint = context.getString(R.string.comment_detail_submit_hint);
        authorLabel = context.getString(R.string.author);
        if (this.activity == null) {
            if (this.fragment != null) {
                this.activity = this.fragment.getActivity();
            }
        }
        // View models, the keyboard listener and the mention observer exist only for a
        // FragmentActivity. Otherwise those fields stay null and the later null checks skip them.
        if (this.activity instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) this.activity;
            recommendTypesViewModel = ViewModelProviders.of(activity).get(ArticleReplyRecommendTypesViewModel.class);
            onePickerViewModel = ViewModelProviders.of(activity).get(OnePickerViewModel.class);
            recommendTypesViewModel.types.observe(activity, this::applyTypes);
            onePickerViewModel.selection.observe(activity, obj -> {
                // The recommend toolbar button shows as selected while the picker holds a value
                // whose string form is not empty.
                recommendView.setSelected(obj != null && !TextUtils.isEmpty(obj.toString()));
            });

            SoftKeyboardHelper.attach(activity, new SoftKeyboardHelper.KeyboardListener() {
                @Override
                public void onKeyboardShown(int keyboardHeight) {
                    // The container takes the keyboard's height so that a panel shown later in the
                    // keyboard's place keeps the same height.
                    if (keyboardHeight != bottomContainer.getLayoutParams().height) {
                        bottomContainer.getLayoutParams().height = keyboardHeight;
                        bottomContainer.requestLayout();
                    }
                    // INVISIBLE keeps the container's space while the keyboard covers it.
                    // onKeyboardHidden depends on this state to tell that case apart from a panel
                    // shown as VISIBLE.
                    if (bottomContainer.getVisibility() != View.INVISIBLE) {
                        bottomContainer.setVisibility(View.INVISIBLE);
                    }
                    updateToolbarSelection(null);
                }

                @Override
                public void onKeyboardHidden() {
                    // Collapses only when the keyboard left without a panel taking its place. A
                    // VISIBLE container means showBottomPanel swapped a panel in, so it must stay.
                    if (bottomContainer.getVisibility() == View.INVISIBLE) {
                        bottomContainer.setVisibility(View.GONE);
                        bottomContainer.removeAllViews();
                    }
                }
            });

            atViewModel = ViewModelProviders.of((FragmentActivity) activity).get(AtViewModel.class);

            atViewModel.getSelectedUser().observe((FragmentActivity) this.activity, this::applyUser);
        }
    }

    void applyTypes(List<String> topics) {
        // Casts the observed list to ArrayList. The first call also builds the recommend panel
        // through getRecommendView.
        getRecommendView().setTypes((ArrayList<String>) topics);
    }

    void applyUser(FollowUserItem user) {
        if (user != null && !TextUtils.isEmpty(user.targetNickname)) {
            // Inserts the chosen user's nickname as a mention through MentionUtil. A null user or
            // an empty nickname is ignored.
            MentionUtil.insertMention(commentInput, user.targetNickname);
        }
    }

    /**
     * 设置作者的用户ID，提示语中对该用户显示作者标签
     */
    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    private void initViews(View view) {
        // Top padding equals the status bar height. replyToArticle and replyToComment may later
        // replace it with an anchor view's height.
        view.setPadding(view.getPaddingStart(), DensityUtil.getStatusBarHeight(context), view.getPaddingEnd(), view.getPaddingBottom());
        spaceView = view.findViewById(R.id.v_space);
        bottomContainer = view.findViewById(R.id.fl_container);
        submitButton = view.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        spaceView.setOnClickListener(this);
        inputView = view.findViewById(R.id.v_input);
        inputView.setOnClickListener(this);
        addImgView = view.findViewById(R.id.v_add_img);
        addImgView.setOnClickListener(this);
        addFaceView = view.findViewById(R.id.v_add_face);
        addFaceView.setOnClickListener(this);
        recommendView = view.findViewById(R.id.v_self_recommend);
        recommendView.setOnClickListener(this);
        addAtView = view.findViewById(R.id.v_add_at);
        addAtView.setOnClickListener(this);
        imgList = view.findViewById(R.id.rv_img);
        imgList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        imgAdapter = new ArticleCommentAddImgAdapter();
        imgAdapter.setListener(new ArticleCommentAddImgAdapter.ImgDeleteListener() {
            @Override
            public void onImgDelete(String url) {
                // Submit state is recomputed only when the last image goes, because
                // updateSubmitState looks at images only as empty or not.
                if (imagePaths != null && !imagePaths.isEmpty()) {
                    imagePaths.remove(url);
                    imgAdapter.setImages(imagePaths);
                    if (imagePaths.isEmpty()) {
                        imgList.setVisibility(View.GONE);
                        updateSubmitState();
                    }
                }
            }
        });
        imgList.setAdapter(imgAdapter);
        commentInput = view.findViewById(R.id.edt_comment);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        switchSizeButton = view.findViewById(R.id.v_switch_input_size_mode);
        switchSizeButton.setOnClickListener(this);
    }

    private void updateSubmitState() {
        // Any non-empty text enables submit. In article mode, images alone also count: empty text
        // with 2 images enables it. A comment reply with empty text stays disabled.
        boolean hasText = !TextUtils.isEmpty(commentInput.getText());
        if (!hasText && replyComment == null) {
            hasText = imagePaths != null && imagePaths.size() > 0;
        }
        submitButton.setEnabled(hasText);
    }

    private InputFilter[] lengthFilters(int maxLength) {
        InputFilter[] inputFilters = lengthFilters.get(maxLength);
        if (inputFilters == null) {
            inputFilters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
            lengthFilters.put(maxLength, inputFilters);
        }
        return inputFilters;
    }

    /**
     * Clears the text. Images and the picker selection are cleared only in article mode. hidePanel
     * then saves the now-empty text, which wipes the current draft.
     */
    public void reset() {
        commentInput.setText("");
        if (replyComment == null) {
            imagePaths = null;
            imgAdapter.setImages(new ArrayList<>());
            imgList.setVisibility(View.GONE);
            if (onePickerViewModel != null) {
                onePickerViewModel.select(null);
            }
        }
        hidePanel();
    }

    public void replyToArticle(Article article) {
        replyToArticle(article, null);
    }

    public void replyToArticle(Article article, View anchorView) {
        // Clearing replyComment first makes updateHint, the later saveDraft and submit all work in
        // article mode.
        replyComment = null;
        updateHint(article.getUserId(), article.getNickname());
        // The filter is set before setText, so the restored draft passes through the
        // 5000-character limit.
        commentInput.setFilters(lengthFilters(5000));
        commentInput.setText(draftText);
        // Drafts are stored as plain strings, so emoji and mention spans have to be rebuilt on the
        // text after every setText.
        EmojiSpanHelper.addEmojiSpansDefaultScale(commentInput.getText());
        if (atViewModel != null) {
            MentionUtil.applyMentions(commentInput.getText(), atViewModel.getNicknameToRid());
        }
        if (!TextUtils.isEmpty(draftText)) {
            commentInput.setSelection(draftText.length());
        }
        // Images kept from an earlier article reply are shown again.
        if (imagePaths != null && !imagePaths.isEmpty()) {
            if (imgList.getVisibility() != View.VISIBLE) {
                imgList.setVisibility(View.VISIBLE);
            }
        }
        addImgView.setVisibility(View.VISIBLE);
        recommendView.setVisibility(View.VISIBLE);
        // The anchor's height replaces the status-bar top padding, so the composer starts below
        // that view.
        if (anchorView != null) {
            rootView.setPadding(rootView.getPaddingStart(), anchorView.getHeight(), rootView.getPaddingEnd(), rootView.getPaddingBottom());
        }
        showPanel();
    }

    public void replyToComment(ArticleComment comment) {
        replyToComment(comment, null);
    }

    public void replyToComment(ArticleComment comment, View anchorView) {
        replyComment = comment;
        updateHint(comment.getUserId(), comment.getNickname());
        // The lookup is by comment id. A comment not yet replied to gives null, which leaves the
        // input empty and skips the cursor move below.
        String draft = commentDrafts.get(comment.id);
        commentInput.setText(draft);
        EmojiSpanHelper.addEmojiSpansDefaultScale(commentInput.getText());
        if (atViewModel != null) {
            MentionUtil.applyMentions(commentInput.getText(), atViewModel.getNicknameToRid());
        }
        commentInput.setFilters(lengthFilters(1000));
        if (draft != null) {
            commentInput.setSelection(draft.length());
        }
        // Only the image strip is hidden here. imagePaths is kept, so article images reappear on
        // the next replyToArticle.
        if (imgList.getVisibility() == View.VISIBLE) {
            imgList.setVisibility(View.GONE);
        }
        addImgView.setVisibility(View.GONE);
        recommendView.setVisibility(View.GONE);
        if (anchorView != null) {
            rootView.setPadding(rootView.getPaddingStart(), anchorView.getHeight(), rootView.getPaddingEnd(), rootView.getPaddingBottom());
        }
        showPanel();
    }

    private void showPanel() {
        rootView.animate()
                .alpha(1f)
                .start();
        rootView.setVisibility(View.VISIBLE);
        commentInput.requestFocus();
        // The keyboard is requested in a posted runnable, so it runs after the visibility change
        // and the focus request.
        rootView.post(this::showKeyboard);
    }

    private void hidePanel() {
        // Every step runs posted on the root view. saveDraft therefore reads the text as it stands
        // when the runnable runs, after reset's setText("").
        rootView.post(() -> {
            SoftKeyboardHelper.hideKeyboardForView(commentInput);
            saveDraft();
            rootView.animate()
                    .alpha(0f)
                    .start();
            rootView.setVisibility(View.GONE);
            hideBottomPanel();
        });
    }

    private void updateToolbarSelection(View selected) {
        // Only the face button's selected state is tracked here. Passing null or any other view
        // clears it. The recommend button's state comes from the picker observer.
        setSelectedIfChanged(addFaceView, selected == addFaceView);
    }

    private void setSelectedIfChanged(View toolOption, boolean selected) {
        if (toolOption.isSelected() != selected) {
            toolOption.setSelected(selected);
        }
    }

    private void showBottomPanel(View panel) {
        // The panel is hidden before attaching so the slide-in animation plays when it turns
        // visible. The container holds at most one child: the same panel at index 0 is kept, and
        // any other panel replaces it.
        panel.setVisibility(View.GONE);
        if (bottomContainer.getChildCount() > 0) {
            if (panel != bottomContainer.getChildAt(0)) {
                bottomContainer.removeAllViews();
                bottomContainer.addView(panel);
            }
        } else {
            bottomContainer.addView(panel);
        }
        bottomContainer.setVisibility(View.VISIBLE);
        panel.setAnimation(AnimationUtils.loadAnimation(context, R.anim.bottom_ok_in));
        panel.setVisibility(View.VISIBLE);
        // The keyboard is hidden after the container is VISIBLE. onKeyboardHidden then sees
        // VISIBLE and leaves the panel in place.
        hideKeyboard();
    }

    private void hideBottomPanel() {
        if (bottomContainer.getVisibility() == View.VISIBLE) {
            bottomContainer.setVisibility(View.GONE);
            bottomContainer.removeAllViews();
        }
    }

    private void saveDraft() {
        Editable editableCommentText = commentInput.getText();
        // Text is trimmed, so leading and trailing spaces are lost. An empty input is stored as ""
        // rather than null.
        String commentText = editableCommentText == null ? "" : editableCommentText.toString().trim();
        if (replyComment == null) {
            draftText = commentText;
        } else {
            commentDrafts.put(replyComment.id, commentText);
        }
    }

    private void updateHint(int targetAuthorId, String targetNickname) {
        // Nicknames longer than 8 characters keep their first 8, so a 12-character name is cut to
        // 8.
        if (!TextUtils.isEmpty(targetNickname) && targetNickname.length() > 8) {
            targetNickname = targetNickname.substring(0, 8);
        }
        // The author label is shown instead of the name when the target's id equals ownerId.
        String hint = String.format(submitHint, ownerId == targetAuthorId ? authorLabel : targetNickname, Locale.getDefault());
        this.commentInput.setHint(hint);
    }

    private void insertEmoji(Emoji emoji) {
        if (emoji == null) return;
        Editable text = commentInput.getText();
        // Nothing is inserted when EmojiSpanHelper.canAddEmoji rejects the current text.
        if (!EmojiSpanHelper.canAddEmoji(text)) return;
        int keyStart = commentInput.getSelectionStart();
        text.insert(keyStart, emoji.getKey());
        // After the insert, the selection end lies past the key. With the cursor at 3 and a
        // 4-character key, keyEnd is 7, and spans are added for 4 characters from 3.
        int keyEnd = commentInput.getSelectionEnd();
        EmojiSpanHelper.addEmojiSpansRangeDefaults(text, keyStart, keyEnd - keyStart);
        commentInput.setSelection(keyEnd);
    }

    private void handleEmojiDelete() {
        if (TextUtils.isEmpty(commentInput.getText())) {
            Log.e("Ant", "onEmojiDelete: textInput is empty");
            return;
        }
        // A DEL key-down goes to the EditText, so deletion follows its own backspace handling.
        commentInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        // A click is dropped when ClickGuard.isFastClick reports it as too fast.
        if (ClickGuard.isFastClick(view)) return;
        if (view == submitButton) {
            submit();
        } else if (view == spaceView) {
            hidePanel();
        } else if (view == addImgView) {
            // The picker opens only after write-storage permission is granted. Nothing happens
            // here on denial.
            PermissionHelper.requestWriteStorage(activity, new PermissionCallback() {
                @Override
                public void onGranted() {
                    pickImages();
                }
            });
        } else if (view == addFaceView) {
            View faceView = getFaceInputView();
            // Tapping the face button while the emoji panel is showing switches back to the
            // keyboard.
            if (faceView.isShown()) {
                showKeyboard();
            } else {
                updateToolbarSelection(view);
                showBottomPanel(faceView);
            }
        } else if (view == recommendView) {
            View recommendView = getRecommendView();
            // Tapping recommend while its panel is already showing does nothing.
            if (!recommendView.isShown()) {
                updateToolbarSelection(view);
                showBottomPanel(recommendView);
            }
        } else if (view == addAtView) {
            showAtDialog();
        } else if (view == switchSizeButton) {
            toggleInputSize();
        }
    }

    private void toggleInputSize() {
        // Selected means expanded. Expanded gives the EditText height 0 with its top tied to the
        // parent, so it stretches between its constraints, and inputView matches the parent.
        // Collapsed returns both to wrap_content, with the text capped at 160dp.
        if (switchSizeButton.isSelected()) {
            switchSizeButton.setSelected(false);

            ConstraintLayout.LayoutParams editTextLayoutParams = (ConstraintLayout.LayoutParams) commentInput.getLayoutParams();
            editTextLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            editTextLayoutParams.topToTop = ConstraintSet.UNSET;
            commentInput.setMaxHeight(DisplayUtils.dpToPx(160.0F)); // 默认为160dp
            commentInput.setLayoutParams(editTextLayoutParams);

            ViewGroup.LayoutParams inputViewLayoutParams = inputView.getLayoutParams();
            inputViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            inputView.setLayoutParams(inputViewLayoutParams);
        } else {
            switchSizeButton.setSelected(true);

            ConstraintLayout.LayoutParams editTextLayoutParams = (ConstraintLayout.LayoutParams) commentInput.getLayoutParams();
            editTextLayoutParams.height = 0;
            editTextLayoutParams.topToTop = ConstraintSet.PARENT_ID;
            commentInput.setMaxHeight(Integer.MAX_VALUE);
            commentInput.setLayoutParams(editTextLayoutParams);

            ViewGroup.LayoutParams inputViewLayoutParams = inputView.getLayoutParams();
            inputViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            inputView.setLayoutParams(inputViewLayoutParams);
        }
    }

    private void showAtDialog() {
        FragmentManager fm = null;
        // The FragmentManager comes from the activity, otherwise from the fragment's activity. If
        // neither is available, no dialog is shown.
        if (this.activity instanceof FragmentActivity) {
            fm = ((FragmentActivity) this.activity).getSupportFragmentManager();
        } else if (this.fragment != null) {
            FragmentActivity activity = this.fragment.getActivity();
            if (activity != null) {
                fm = activity.getSupportFragmentManager();
            }
        }
        if (fm != null) {
            // One dialog instance is created and reused for every later tap.
            if (atDialog == null) {
                atDialog = SelectAtDialog.newInstance();
            }
            atDialog.showDialog(fm);
        }
    }

    private FaceInputView getFaceInputView() {
        // Built once and reused. Emoji taps go to insertEmoji and the delete key goes to
        // handleEmojiDelete.
        if (faceInputView == null) {
            faceInputView = new FaceInputView(context);
            faceInputView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter();
            pagerAdapter.setCategories(EmojiManager.categories);
            faceInputView.setEmojiPagerAdapter(pagerAdapter);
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
                    handleEmojiDelete();
                }
            });
        }
        return faceInputView;
    }

    private SelfRecommendView getRecommendView() {
        // Built once. The first build starts loadTypes, and retry reloads. The types come back
        // through the constructor's observer into applyTypes.
        if (selfRecommendView == null) {
            selfRecommendView = new SelfRecommendView(context);
            selfRecommendView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            selfRecommendView.setDescText(R.string.article_reply_recommend_desc);
            selfRecommendView.setLinkText(R.string.article_reply_recommend_link);
            selfRecommendView.setLink("https://m.community.example/opActivity/commentTutorial/");
            selfRecommendView.retryListener = () -> {
                // 重试
                if (recommendTypesViewModel != null) {
                    recommendTypesViewModel.loadTypes();
                }
            };
            if (recommendTypesViewModel != null) {
                // 初始化
                recommendTypesViewModel.loadTypes();
            }
        }
        return selfRecommendView;
    }

    private void showKeyboard() {
        commentInput.requestFocus();
        SoftKeyboardHelper.showKeyboard(commentInput);
    }

    private void hideKeyboard() {
        SoftKeyboardHelper.hideKeyboardForView(commentInput);
    }

    public void addImages(List<String> imgs) {
        // Appends the new paths; a null or empty list is ignored. Submit state is recomputed only
        // when the strip was hidden before, which is the first batch of images.
        if (imgs == null || imgs.isEmpty()) return;
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }
        imagePaths.addAll(imgs);
        imgAdapter.setImages(imagePaths);
        if (imgList.getVisibility() != View.VISIBLE) {
            imgList.setVisibility(View.VISIBLE);
            updateSubmitState();
        }
    }

    private void pickImages() {
        // At most 9 images in total: maxSelectable is 9 minus the current count, so with 6 present
        // up to 3 more can be picked. At 9 a toast is shown instead.
        int count = imgAdapter.getItemCount();
        if (count < 9) {
            if (imageSelector == null) {
                imageSelector = new GlideEngine();
            }
            (fragment != null ? PhotoSelector.from(fragment) : PhotoSelector.from(activity))
                    .choose(PhotoSpec.ofImage())
                    .capture(true)
                    .theme(R.style.Matisse_Dracula)
                    .countable(true)
                    .maxSelectable(9 - count)
                    .originalEnable(false)
                    .addFilter(PhotoFilters.getOversizeFilter())
                    .imageEngine(imageSelector)
                    .forResult(101);
        } else {
            ToastUtil.showToast(context, "最多添加九张图片");
        }
    }

    private void submit() {
        if (submitListener == null) {
            return;
        }
        Editable text = commentInput.getText();
        String content = text == null ? "" : text.toString().trim();
        boolean hasContent = true;
        if (TextUtils.isEmpty(content)) {
            // This mirrors updateSubmitState on trimmed text. Whitespace-only input is rejected
            // with a toast unless it is an article reply with at least one image, even though such
            // input can enable the button.
            if (replyComment != null || imagePaths == null || imagePaths.isEmpty()) {
                Toast.makeText(context, R.string.comment_detail_input_content, Toast.LENGTH_SHORT).show();
                hasContent = false;
            }
        }
        if (hasContent) {
            // The option is "" when there is no picker view model or nothing is selected. The
            // mention list is "" when there is no AtViewModel.
            String option = "";
            if (onePickerViewModel != null) {
                Object value = onePickerViewModel.selection.getValue();
                if (value != null) {
                    option = value.toString();
                }
            }
            String mentionList = "";
            if (atViewModel != null) {
                mentionList = atViewModel.buildMentionJson(content);
            }
            submitListener.onSubmit(replyComment, content, imagePaths, option, mentionList);
        }
    }

    public boolean handleBackPressed() {
        // Closes the composer by simulating a tap on the space view. That tap passes through
        // onClick, including its fast-click check.
        if (rootView.getVisibility() == View.VISIBLE) {
            spaceView.performClick();
            return true;
        }
        return false;
    }

    /**
     * onSubmit receives the target comment (null for the article), the trimmed text, the image
     * paths (possibly null), the picker value and the mention JSON.
     */
    public interface CommentSubmitListener {
        void onSubmit(ArticleComment replyComment, String cotnent, List<String> imagePaths, String pickerValue, String mentions);
    }
}
