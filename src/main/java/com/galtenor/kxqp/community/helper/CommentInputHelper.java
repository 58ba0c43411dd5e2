/*
 * Runs a bottom comment panel that replies either to a whole comment or to one reply inside it.
 * Each target keeps its own draft: one string for the top-level comment and a map keyed by reply
 * id. The panel stores the draft when it hides and restores it, with emoji and mention spans
 * re-applied, when it opens again. The emoji panel and the soft keyboard take turns in the same
 * space, and the panel's height is kept equal to the keyboard height. Users picked through the @
 * dialog reach the field through an activity-scoped ViewModel, and submit() hands the trimmed text
 * and mention JSON to the listener.
 */
package com.galtenor.kxqp.community.helper;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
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
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.model.entity.ArticleComment;
import com.galtenor.kxqp.community.model.entity.ArticleCommentReply;
import com.galtenor.kxqp.community.span.MentionUtil;
import com.galtenor.kxqp.community.vm.AtViewModel;
import com.galtenor.kxqp.community.widgets.dialog.SelectAtDialog;
import com.galtenor.kxqp.emoji.Emoji;
import com.galtenor.kxqp.emoji.EmojiCategoryAdapter;
import com.galtenor.kxqp.emoji.EmojiClickListener;
import com.galtenor.kxqp.emoji.EmojiManager;
import com.galtenor.kxqp.emoji.EmojiPagerAdapter;
import com.galtenor.kxqp.emoji.EmojiSpanHelper;
import com.galtenor.kxqp.emoji.FaceInputView;
import com.galtenor.kxqp.gs.bean.FollowUserItem;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommentInputHelper implements View.OnClickListener {

    private AtViewModel atViewModel;
    private String draft;
    /**
     * Null means the reply goes to the whole comment. This value is passed unchanged to onSubmit,
     * and it also decides which draft slot saveDraft writes to.
     */
    private ArticleCommentReply replyTarget;
    private FaceInputView faceInputView;
    private EditText inputField;
    private View addFaceButton;
    private View addAtButton;
    private SelectAtDialog atDialog;
    /**
     * Keyed by reply id. Entries are overwritten on each hide and never removed here, so a cleared
     * reply stores "" rather than being dropped.
     */
    private final Map<Integer, String> replyDrafts = new HashMap<>();
    private View inputContainer;
    private View submitButton;
    private final Context context;
    private final String authorLabel;
    private final String submitHint;
    private View spaceView;
    private final View rootView;
    private final int authorId;
    private View sizeModeButton;
    private final OnCommentSubmitListener submitListener;

    public interface OnCommentSubmitListener {
        void onSubmit(ArticleCommentReply articleCommentReply, String content, String mentionJson);
    }

    /**
     * initViews runs before the hint strings are read, but both are ready before any public method
     * can call updateHint. If the context does not resolve to a FragmentActivity, no keyboard
     * callbacks are attached and atViewModel stays null, which the later null checks allow for.
     */
    public CommentInputHelper(int authorId, View rootView, OnCommentSubmitListener submitListener) {
        this.authorId = authorId;
        this.rootView = rootView;
        this.context = rootView.getContext();
        this.submitListener = submitListener;
        initViews(rootView);
        submitHint = context.getString(R.string.comment_detail_submit_hint);
        authorLabel = context.getString(R.string.author);

        Activity activity = ActivityUtils.toActivity(context);  //可能不在界面中
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            SoftKeyboardHelper.attach(fragmentActivity, new SoftKeyboardHelper.KeyboardListener() {
                @Override
                public void onKeyboardShown(int keyboardHeight) {
                    //软键盘打开，emoji输入框按键盘高度占位
                    if (keyboardHeight != faceInputView.getLayoutParams().height) {
                        //软键盘高度有变化才重新设置
                        ViewGroup.LayoutParams layoutParams = faceInputView.getLayoutParams();
                        layoutParams.height = keyboardHeight;
                        faceInputView.setLayoutParams(layoutParams);
                    }

                    // INVISIBLE still takes layout space, so the panel, already sized to the
                    // keyboard, holds that area under the keyboard. The face button is deselected
                    // because the keyboard has replaced the emoji panel.
                    faceInputView.setVisibility(View.INVISIBLE);
                    if (addFaceButton.isSelected()) {
                        addFaceButton.setSelected(false);
                    }
                }

                @Override
                public void onKeyboardHidden() {
                    // Only an INVISIBLE panel collapses here. When the face button opens the panel
                    // it becomes VISIBLE before the keyboard is hidden, so this callback leaves it
                    // on screen.
                    if (faceInputView.getVisibility() == View.INVISIBLE) {
                        faceInputView.setVisibility(View.GONE);
                    }
                }
            });

            //定义@全局的共享ViewModel，以便于使用者监听选择过的TA
            atViewModel = ViewModelProviders.of(fragmentActivity).get(AtViewModel.class);
            // The Observer is raw, so the value is cast here. A null user or an empty nickname
            // inserts nothing.
            atViewModel.getSelectedUser().observe(fragmentActivity, new Observer() {
                @Override
                public void onChanged(Object o) {
                    onUserSelected((FollowUserItem) o);
                }

                public void onUserSelected(FollowUserItem user) {
                    if (user == null)
                        return;
                    if (!TextUtils.isEmpty(user.targetNickname))
                        MentionUtil.insertMention(inputField, user.targetNickname);
                }
            });
        }
    }

    /**
     * The draft is kept as a plain string, so emoji spans and mention spans have to be rebuilt
     * after setText. Before the first hide the draft is null, and setText(null) leaves the field
     * empty.
     */
    public void replyToComment(ArticleComment source, View anchor) {
        //回复评论人
        replyTarget = null;
        updateHint(source.getUserId(), source.getNickname());

        //如果之前有草稿，应该使用草稿恢复
        inputField.setText(draft);
        EmojiSpanHelper.addEmojiSpansDefaultScale(inputField.getText());
        if (atViewModel != null)
            MentionUtil.applyMentions(inputField.getText(), atViewModel.getNicknameToRid());
        // The saved draft was trimmed, so its length is exactly the end of the restored text and
        // the cursor lands there.
        if (!TextUtils.isEmpty(draft))
            inputField.setSelection(draft.length());
        showInput(anchor);
    }

    public void replyToReply(ArticleCommentReply articleCommentReply, View anchor) {
        //回复评论内的某个人
        replyTarget = articleCommentReply;
        updateHint(articleCommentReply.getUserId(), articleCommentReply.getNickname());

        //如果之前有草稿，应该使用草稿恢复
        String replyDraft = replyDrafts.get(articleCommentReply.id);
        inputField.setText(replyDraft);
        EmojiSpanHelper.addEmojiSpansDefaultScale(inputField.getText());
        if (atViewModel != null)
            MentionUtil.applyMentions(inputField.getText(), atViewModel.getNicknameToRid());
        if (replyDraft != null)
            inputField.setSelection(replyDraft.length());
        showInput(anchor);
    }

    /**
     * The text is emptied before hideInput's posted saveDraft runs, so "" overwrites the draft of
     * the current target.
     */
    public void clearInput() {
        inputField.setText("");
        hideInput();
    }

    private void showInput(View anchor) {
        //显示底部输入框
        rootView.setPadding(rootView.getPaddingStart(), anchor.getHeight(), rootView.getPaddingEnd(), rootView.getPaddingBottom());
        rootView.animate().alpha(1.0f).start();
        rootView.setVisibility(View.VISIBLE);

        //弹出输入键盘
        inputField.requestFocus();
        // Posting the call means the keyboard request runs after the visibility change and the
        // focus request already queued on the view.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        });
    }

    private void hideInput() {
        //隐藏底部输入框
        rootView.post(new Runnable() {
            @Override
            public void run() {
                SoftKeyboardHelper.hideKeyboardForView(inputField);
                saveDraft();

                rootView.animate().alpha(0.0f).start();
                rootView.setVisibility(View.GONE);
                faceInputView.setVisibility(View.GONE);
            }
        });
    }

    private void saveDraft() {
        // Surrounding whitespace is dropped, so "  hi " is saved as "hi".
        String edit = inputField.getText() == null ? "" : inputField.getText().toString().trim();
        if (replyTarget == null) {
            //保存草稿
            draft = edit;
        } else {
            replyDrafts.put(replyTarget.id, edit);
        }
    }

    private void updateHint(int targetId, String target) {
        if (authorId != targetId) {
            // Names longer than 8 characters keep only their first 8, so a 10-character name loses
            // its last two. Null, empty or short names pass through unchanged.
            String simplifiedUsername = !TextUtils.isEmpty(target) && target.length() > 8 ? target.substring(0, 8) : target;
            String hint = String.format(submitHint, simplifiedUsername, Locale.getDefault());
            inputField.setHint(hint);
        } else {
            //回复作者
            String hint = String.format(submitHint, authorLabel, Locale.getDefault());
            inputField.setHint(hint);
        }
    }

    private void initViews(View view) {
        spaceView = view.findViewById(R.id.v_space);
        inputContainer = view.findViewById(R.id.v_input);
        submitButton = view.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        spaceView.setOnClickListener(this);
        inputContainer.setOnClickListener(this);

        inputField = view.findViewById(R.id.edt_comment);
        faceInputView = view.findViewById(R.id.v_face_input);
        addFaceButton = view.findViewById(R.id.v_add_face);
        addFaceButton.setOnClickListener(this);
        addAtButton = view.findViewById(R.id.v_add_at);
        addAtButton.setOnClickListener(this);

        EmojiPagerAdapter adapter = new EmojiPagerAdapter();
        adapter.setCategories(EmojiManager.categories);
        faceInputView.setEmojiPagerAdapter(adapter);   //设置emoji页面

        EmojiCategoryAdapter emojiCategoryAdapter = new EmojiCategoryAdapter();
        emojiCategoryAdapter.setItems(EmojiManager.categories);
        faceInputView.setCategoryAdapter(emojiCategoryAdapter);   //设置emoji分类页面

        //监听输入框emoji事件
        faceInputView.setOnEmojiClickListener(new EmojiClickListener() {
            @Override
            public void onEmojiClicked(Emoji emoji) {
                //将emoji表情输入到输入框
                insertEmoji(emoji);
            }

            @Override
            public void onDeleteClicked() {
                //模拟键盘删除操作
                deleteEmoji();
            }
        });

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness is checked here. Whitespace-only text enables the button, and
                // submit() then rejects it with a toast.
                submitButton.setEnabled(!TextUtils.isEmpty(s));
            }
        });

        sizeModeButton = view.findViewById(R.id.v_switch_input_size_mode);
        sizeModeButton.setOnClickListener(this);
    }

    private void insertEmoji(Emoji emoji) {
        if (emoji == null)
            return;
        Editable editable = inputField.getText();
        // When canAddEmoji refuses the editable, the click is ignored and the text and cursor stay
        // as they were.
        if (!EmojiSpanHelper.canAddEmoji(editable)) {
            return;
        }
        int start = inputField.getSelectionStart();
        // For a collapsed cursor at 5 and a key of length 4, the cursor moves past the inserted
        // text, so end is 9. The spans are then applied over 5 to 9, a length of 4.
        editable.insert(start, emoji.getKey());
        int end = inputField.getSelectionEnd();
        EmojiSpanHelper.addEmojiSpansRangeDefaults(editable, start, end - start);
        inputField.setSelection(end);
    }

    private void deleteEmoji() {
        if (TextUtils.isEmpty(inputField.getText())) {
            Log.e("Ant", "onEmojiDelete: textInput is empty");
            return;
        }
        // A single key-down DEL goes through the field's normal key handling, the same path a
        // keyboard delete takes. No key-up event is sent.
        inputField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    @Override
    public void onClick(View v) {
        // Tracking happens before the fast-click check, so clicks that are dropped are still
        // recorded.
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) {
            return;
        }

        if (v == submitButton) {
            submit();
        } else if (v == spaceView) {
            hideInput();
        } else if (v == addFaceButton) {
            // When the panel is showing, the keyboard is brought back, and the keyboard-shown
            // callback then makes the panel INVISIBLE and deselects the button. Otherwise the
            // panel is shown first and the keyboard hidden second, in the order onKeyboardHidden
            // depends on.
            if (faceInputView.getVisibility() == View.VISIBLE) {
                showKeyboard();
            } else {
                if (!addFaceButton.isSelected()) {
                    addFaceButton.setSelected(true);
                }
                faceInputView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.bottom_ok_in));
                faceInputView.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        } else if (v == addAtButton) {
            showAtDialog();
        } else if (v == sizeModeButton) {
            toggleInputSize();
        }
    }

    private void toggleInputSize() {
        // The selected state means expanded mode. Expanding pins the field to the parent's top,
        // removes the height cap and fills the container. Collapsing restores wrap-content with a
        // 210dp cap.
        if (sizeModeButton.isSelected()) {
            //切换大小
            sizeModeButton.setSelected(false);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) inputField.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
            inputField.setMaxHeight(DisplayUtils.dpToPx(210.0f));
            inputField.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams containerLayoutParams = inputContainer.getLayoutParams();
            containerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            inputContainer.setLayoutParams(containerLayoutParams);
        } else {
            //切换大小
            sizeModeButton.setSelected(true);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) inputField.getLayoutParams();
            layoutParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            inputField.setMaxHeight(Integer.MAX_VALUE);
            inputField.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams containerLayoutParams = inputContainer.getLayoutParams();
            containerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            inputContainer.setLayoutParams(containerLayoutParams);
        }
    }

    private void showAtDialog() {
        Activity activity = ActivityUtils.toActivity(context);  //可能不在界面中
        if (activity instanceof FragmentActivity) {
            // The dialog is created once and reused. The chosen user comes back through
            // atViewModel's observer, not from this call. Without a FragmentActivity the button
            // does nothing.
            if (atDialog == null) {
                atDialog = SelectAtDialog.newInstance();
            }
            atDialog.showDialog(((FragmentActivity) activity).getSupportFragmentManager());
        }
    }

    private void showKeyboard() {
        inputField.requestFocus();
        SoftKeyboardHelper.showKeyboard(inputField);
    }

    private void hideKeyboard() {
        SoftKeyboardHelper.hideKeyboardForView(inputField);
    }

    /**
     * submit() does not clear or hide the panel; clearInput() is the separate call for that. A
     * null replyTarget marks a top-level reply, and mentionJson is "" when there is no ViewModel.
     */
    private void submit() {
        if (submitListener == null)
            return;
        Editable editable = inputField.getText();
        if (editable == null) {
            Toast.makeText(context, R.string.comment_detail_input_content, Toast.LENGTH_SHORT).show();
            return;
        }
        String content = editable.toString().trim();
        String message = editable.toString().trim();
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(context, R.string.comment_detail_input_content, Toast.LENGTH_SHORT).show();
            return;
        }
        String mentionJson = atViewModel == null ? "" : atViewModel.buildMentionJson(content);
        submitListener.onSubmit(replyTarget, content, mentionJson);
    }

    /**
     * This returns true to consume the back press while the panel is visible. It hides the panel
     * by clicking spaceView, so it goes through onClick and its fast-click check.
     */
    public boolean handleBackPressed() {
        if (rootView.getVisibility() == View.VISIBLE){
            spaceView.performClick();
            return true;
        }
        return false;
    }
}
