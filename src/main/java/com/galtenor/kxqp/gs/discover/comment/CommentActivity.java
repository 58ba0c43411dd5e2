/*
 * A comment editor that fills the window, with its content at the bottom, for four kinds of post
 * chosen by the "type" extra. Type 1 is a plain comment on the media. Type 2 answers a user. Types
 * 3 and 4 prefill the input with a given comment and send it as reply kind 1 or 2. onCreate loads
 * a layout named by an extra, binds the shared views and a CommentSender, then wires the buttons
 * for that type. The submit methods trim the input, check for empty text and network, and pass the
 * work to CommentSender. The public methods at the end close the screen with a result, fill the
 * input, or show and hide the sending dialog.
 */
package com.galtenor.kxqp.gs.discover.comment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.discover.common.ImageTextEditView;
import com.galtenor.kxqp.gs.discover.common.SafeClickListener;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.photo_selector.core.PhotoSelector;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.android.app.util.resource.ViewUtils;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.List;

/**
 * 文件描述：发测评时的评论和回复的评论
 */

public class CommentActivity extends Activity {
    private View sendButton;//发送按钮
    private EditText commentInput;//输入框
    private View cancelButton;//取消按钮
    /**
     * Taken from the "media_id" extra and used by plain and recommend sends. The reply types read
     * the same extra again and pass it in directly.
     */
    private String mediaId;
    private String layoutId;//布局资源名
    private int layoutResId;//布局id
    private int type;//界面类型，取值 1~4
    /**
     * Created in bindViews; dismissed on every onStop.
     */
    private LoadingDialog loadingDialog;
    private CommentSender commentSender;//评论业务
    private static final String TAG = "CommentActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        layoutId = intent.getStringExtra("layout_id");
        mediaId = intent.getStringExtra("media_id");
        // Defaults to 1, so a missing extra opens the plain comment screen. Values outside 1..4
        // match no case, and the send button then gets no listener.
        type = intent.getIntExtra("type", 1);
        // The layout is found by resource name at run time, from the string in the extra.
        layoutResId = ResourceHelper.getLayoutId(this, layoutId);
        setContentView(layoutResId);
        // -1 is MATCH_PARENT for width and height, so the window fills the screen, and the bottom
        // gravity places the content there.
        getWindow().setLayout(-1, -1);
        getWindow().setGravity(Gravity.BOTTOM);
        // Must run before any setup method, since they all use sendButton, commentInput or
        // commentSender.
        bindViews();
        switch (type) {
            case 1:
                setupPlainComment();
                break;
            case 2:
                // Type 2 uses comment_id as the parent comment and target_id / target_name for the
                // user being answered.
                setupRecommendReply(intent.getStringExtra("comment_id"),
                        intent.getStringExtra("target_id"),
                        intent.getStringExtra("target_name"));
                break;
            case 3:
                // Cases 3 and 4 differ only in the reply kind passed on: 1 or 2.
                setupReplyView(intent.getStringExtra("media_id"),
                        intent.getStringExtra("comment_id"),
                        intent.getStringExtra("comment"), 1);
                break;
            case 4:
                setupReplyView(intent.getStringExtra("media_id"),
                        intent.getStringExtra("comment_id"),
                        intent.getStringExtra("comment"), 2);
                break;
        }
    }

    /**
     * Wires cancel, add-image and send for types 3 and 4, and fills the input with the given
     * comment. comment must not be null, since contains is called on it.
     */
    private void setupReplyView(final String mediaId, final String commentId, final String comment, final int replyType) {
        cancelButton = ViewUtils.findView("iv_cancel", this);
        cancelButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        View addImageButton = ViewUtils.findView("iv_add_image", this);
        addImageButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // This screen uses pickImage, while the plain screen uses pickImageSingle. A
                // loaded bitmap goes to commentSender, and a failure is logged and shown as a
                // toast.
                PhotoSelector.getInstance()
                        .pickImage(CommentActivity.this, new PhotoSelector.PhotoLoadCallback() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                commentSender.addImage(bitmap);
                            }

                            @Override
                            public void onFailed(String str) {
                                Log.d(TAG, "onFailed = " + str);
                                String msg = ResourceHelper.getString(CommentActivity.this, "custom_icon_error");
                                ToastUtil.showToast(CommentActivity.this, msg);
                            }
                        });
            }
        });
        // Text holding an "<img" tag is given to commentSender as HTML, not set as plain text.
        if (comment.contains("<img")) {
            commentSender.setHtml(comment);
        } else {
            commentInput.setText(comment);
        }
        sendButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                String input = commentInput.getText().toString();
                // The original comment is passed along so submitReplyComment can spot unchanged
                // input.
                submitReplyComment(mediaId, comment, input, commentId, replyType);
            }
        });
    }

    /**
     * 提交回复评论
     *
     * @param mediaId
     * @param comment
     * @param inputString
     * @param commentId
     * @param replyType:1reply2reply_reply
     */
    private void submitReplyComment(String mediaId, final String comment, String inputString,
                                    String commentId, int replyType) {
        // A null input shows the empty-content toast, but input that is empty after trimming
        // returns without any message.
        if (inputString != null) {
            inputString = inputString.trim();
            if (!"".equals(inputString)) {
                // Trimmed input equal to the untrimmed original closes the screen as cancelled
                // with a no_modify toast, and nothing is sent. Example: original "hi", input " hi
                // " trims to "hi" and matches.
                if (inputString.equals(comment)) {
                    Toast.makeText(getApplicationContext(),
                            ResourceHelper.getString(this, "no_modify"), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (!NetworkStateUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, ResourceUtil2.getStringByName(this, "net_unusable"), Toast.LENGTH_SHORT).show();
                } else {
                    commentSender.sendReply(mediaId, inputString, commentId, replyType);
                }
            }
        } else {
            showToast(ResourceHelper.getString(getApplicationContext(), "conent_cannot_be_empty"));
        }
    }

    /**
     * 设置回复评论界面
     *  @param commentString :所回复的评论id
     * @param targetId 用户id
     * @param targetName 用户名
     */
    private void setupRecommendReply(final String commentString, final String targetId, final String targetName) {
        // The hint joins the recommend_comment string and the target's name with a space, e.g.
        // "<string> userB".
        commentInput.setHint(ResourceHelper.getString(getApplicationContext(), "recommend_comment") + " " + targetName);
        sendButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                String inputString = commentInput.getText().toString();
                submitRecommendComment(inputString, commentString, targetId);
            }
        });
    }

    /**
     * 设置评论界面
     */
    private void setupPlainComment() {
        cancelButton = ViewUtils.findView("iv_cancel", this);
        cancelButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        // The plain comment screen lets the user pick a single image; its callbacks match those of
        // the reply screen.
        View addImageButton = ViewUtils.findView("iv_add_image", this);
        addImageButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                PhotoSelector.getInstance()
                        .pickImageSingle(CommentActivity.this, new PhotoSelector.PhotoLoadCallback() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                commentSender.addImage(bitmap);
                            }

                            @Override
                            public void onFailed(String str) {
                                Log.d(TAG, "onFailed = " + str);
                                String msg = ResourceHelper.getString(CommentActivity.this, "custom_icon_error");
                                ToastUtil.showToast(CommentActivity.this, msg);
                            }
                        });
            }
        });
        sendButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                String inputString = commentInput.getText().toString();
                submitPlainComment(inputString);
            }
        });
    }

    /**
     * Views are found by resource name. commentInput may be an ImageTextEditView, which insertText
     * and setContent check for. CommentSender gets this activity as both constructor arguments.
     */
    private void bindViews() {
        sendButton = ViewUtils.findView("iv_send_comment", this);
        commentInput = (EditText) ViewUtils.findView("et_comment", this);
        loadingDialog = new LoadingDialog(this);
        commentSender = new CommentSender(this,this);
    }

    /**
     * Trimmed content is sent for mediaId. Null or empty input shows the empty-content toast. With
     * no network, net_unusable is shown and the screen stays open.
     */
    private void submitPlainComment(String content) {
        if (content != null) {
            content = content.trim();
            if (!"".equals(content)) {
                if (!NetworkStateUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, ResourceUtil2.getStringByName(this, "net_unusable"), Toast.LENGTH_SHORT).show();
                } else {
                    commentSender.sendComment(mediaId, content);
                }
            } else {
                showToast(ResourceHelper.getString(getApplicationContext(), "conent_cannot_be_empty"));
            }
        } else {
            showToast(ResourceHelper.getString(getApplicationContext(), "conent_cannot_be_empty"));
        }
    }

    /**
     * parentId is the comment being answered and targetId the user. The checks are the same as in
     * submitPlainComment, and mediaId again comes from the field.
     */
    private void submitRecommendComment(String content, String parentId, String targetId) {
        if (content != null) {
            content = content.trim();
            if (!"".equals(content)) {
                if (!NetworkStateUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, ResourceUtil2.getStringByName(this, "net_unusable"), Toast.LENGTH_SHORT).show();
                } else {
                    commentSender.sendRecommendComment(mediaId, content, parentId, targetId);
                }
            } else {
                showToast(ResourceHelper.getString(getApplicationContext(), "conent_cannot_be_empty"));
            }
        } else {
            showToast(ResourceHelper.getString(getApplicationContext(), "conent_cannot_be_empty"));
        }
    }

    private void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the loading dialog whenever the screen stops; exceptions from dismiss are caught
        // in dismissDialog.
        dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // commentSender is released and then set to null, so no callback may reach it after
        // destruction.
        commentSender.release();
        commentSender = null;
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen without calling setResult, so the caller sees RESULT_CANCELED
        // unless a result was set before.
        finish();
    }

    //发送评论成功了
    public void onCommentSent() {
        // Success path for a new comment: a toast, RESULT_OK with no data, then the screen closes.
        Toast.makeText(this, ResourceHelper.getString(this, "send_success"), Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    //回复评论成功了
    public void returnCommentResult(String inputString, String commentId) {
        // Returns the sent text and its comment id to the caller under "comment" and "comment_id".
        Intent intent = new Intent();
        intent.putExtra("comment", inputString);
        intent.putExtra("comment_id", commentId);
        Toast.makeText(this, ResourceHelper.getString(this, "send_success"), Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK, intent);
        finish();
    }

    public void insertText(String path) {
        // Does nothing when the input is a plain EditText.
        if (commentInput instanceof ImageTextEditView) {
            ((ImageTextEditView) commentInput).insertText(path);
        }
    }

    public void setContent(List<String> imageList, CharSequence text) {
        // Sets the text first, then the image list, which only an ImageTextEditView accepts.
        commentInput.setText(text);
        if (commentInput instanceof ImageTextEditView) {
            ((ImageTextEditView) commentInput).setImageList(imageList);
        }
    }

    public void showSendingDialog() {
        loadingDialog.showWithMessage(ResourceHelper.getString(this, "sending"));
    }

    public void dismissDialog() {
        // Any exception from dismiss is logged and swallowed, so onStop still finishes.
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
            LogUtil.error(TAG, e.toString());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch event is given to Tracker first, then dispatched normally.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
