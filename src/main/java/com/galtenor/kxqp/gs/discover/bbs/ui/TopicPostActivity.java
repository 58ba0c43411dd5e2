/*
 * Lets the user write a forum topic made of a title plus text with inline images, then post it and
 * hand the created topic back to the caller. initId wires the views and click tags, and onClick
 * routes each tag. Tag 3 opens the gallery; onActivityResult resolves the picked file, uploads it
 * through TopicListPresenter, and on success inserts the returned address into the editor.
 * submitTopic sends the title, text, the editor's image list and the recorded caret positions to
 * postTopic. postListener shows progress, returns the topic through setResult and finishes the
 * screen.
 */
package com.galtenor.kxqp.gs.discover.bbs.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.discover.bbs.presenter.TopicListPresenter;
import com.galtenor.kxqp.gs.discover.callback.ResultCallback;
import com.galtenor.kxqp.gs.discover.common.ImageTextEditView;
import com.galtenor.kxqp.gs.discover.model.Topic;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 发表图文话题
 */
public class TopicPostActivity extends DeepBaseActivity {
    private TextView titleCountView;
    private EditText titleEdit;
    private ImageTextEditView contentEdit;
    private ImageView selectImageButton;
    private String forumId, forumName;
    private TextView forumNameView;
    /**
     * Addresses returned by successful uploads, in the order the uploads succeeded; submitTopic
     * only checks whether this list is empty.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Caret offsets in the content editor, one per successful upload, added in the same callback
     * as imagePaths so the two lists stay index-aligned.
     */
    private List<Integer> selectionPositions = new ArrayList<>();
    private String content = "";

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void initId() {
        forumId = getIntent().getStringExtra("forumId");
        // The tags set here (1 back, 2 post, 3 pick image) are the values onClick switches on.
        findIdAndSetTag("back", 1).setOnClickListener(this);
        TextView tvTitle = (TextView) findId("tv_title");
        Button rightAction = (Button) findIdAndSetTag("btn_right_action", 2);
        tvTitle.setText(ResourceUtil2.getString(mContext,"post_topic"));
        rightAction.setText(ResourceUtil2.getString(mContext,"post"));
        rightAction.setOnClickListener(this);
        titleEdit = (EditText) findId("et_title");
        contentEdit = (ImageTextEditView) findId("et_content");
        forumNameView = (TextView) findId("tv_forum_name");
        selectImageButton = (ImageView) findIdAndSetTag("iv_select_image", 3);
        titleCountView = (TextView) findId("tv_title_count");

        titleEdit.addTextChangedListener(new StringUtils.TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Counts the trimmed title against a limit of 32; a blank title shows zero.
                String title = titleEdit.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    titleCountView.setText("(0/32)");
                    return;
                }
                titleCountView.setText("(" + String.valueOf(title.length()) + "/32)");
            }
        });

        contentEdit.addTextChangedListener(new StringUtils.TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                content = contentEdit.getText().toString().trim();
            }
        });

        //监听软键盘弹出隐藏
        selectImageButton.setOnClickListener(this);
        View decorView = getWindow().getDecorView();
        View contentView = findViewById(android.R.id.content);
        // The listener stays registered and runs on every layout pass of the window, so it follows
        // the keyboard each time it opens or closes.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(createLayoutListener(decorView, contentView));

        //让标题获取焦点，弹起键盘
        focusTitleAndShowKeyboard();
    }

    /**
     * Moves focus to the title first, then asks for the keyboard 300 ms later on the main thread
     * instead of in the same call.
     */
    private void focusTitleAndShowKeyboard() {
        titleEdit.setFocusable(true);
        titleEdit.requestFocus();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) titleEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(titleEdit, 0);
            }
        }, 300);
    }

    private ViewTreeObserver.OnGlobalLayoutListener createLayoutListener(View decorView, View contentView) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);

                Resources resources = decorView.getContext().getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();
                // Screen height minus the bottom of the visible frame gives the height the
                // keyboard covers, e.g. 1920 − 1100 = 820 px of bottom padding; a frame reaching
                // the screen bottom gives 0.
                int heightDiff = metrics.heightPixels - r.bottom;
                if (heightDiff == 0) { // the keyboard was closed
                    // Padding is changed only when it differs, so the layout pass that setPadding
                    // itself triggers finds nothing to change and does not set it again; left, top
                    // and right padding are always reset to zero.
                    if (contentView.getPaddingBottom() != 0) {
                        contentView.setPadding(0, 0, 0, 0);
                    }
                } else { // the keyboard was opened
                    if (contentView.getPaddingBottom() != heightDiff) {
                        contentView.setPadding(0, 0, 0, heightDiff);
                    }
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes only from the image-pick action in onClick; a cancelled pick or a
        // missing intent leaves the editor untouched.
        if (requestCode != 1 || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        //获得图片的uri
        Uri uri = data.getData();
        // 将图片的uri转成绝对路径
        String[] proj = {MediaStore.Images.Media.DATA};
        // Turns the picked content URI into a file path through the MediaStore data column; a null
        // cursor, an absent column or an empty result ends without an upload.
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if (cursor == null) {
            return;
        }
        int columnIndex = cursor.getColumnIndex(proj[0]);
        String imagePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
        // The caret position is read before the upload starts, and selectionPositions gains its
        // entry only when the upload succeeds, alongside the image.
        int selectionStart = contentEdit.getSelectionStart();
        cursor.close();
        if (imagePath == null) {
            return;
        }

        ((TopicListPresenter) mPresenter).uploadImage(imagePath, new ResultCallback<String>() {
            @Override
            public void onSuccess(String s, Object... objects) {
                selectionPositions.add(selectionStart);
                //添加图片到编辑框
                contentEdit.insertImage(s, true);
                //将图片地址缓存
                imagePaths.add(s);
            }
        });
    }

    /**
     * Fills the "posted in" label from the forumName extra; a missing extra shows as the text
     * "null" after the prefix.
     */
    @Override
    protected void initAfterPresenter() {
        forumId = getIntent().getStringExtra("forumId");
        forumName = getIntent().getStringExtra("forumName");
        forumNameView.setText("发布于：" + forumName);
    }

    /**
     * Drives the post request: onStart shows the loading dialog, onResult returns the new topic as
     * the "topic" extra with RESULT_OK and closes the screen, onFinish removes the dialog 500 ms
     * later, and onError only records RESULT_CANCELED and keeps the screen open so the user can
     * retry.
     */
    private ActionCallback<Topic> postListener = new ActionCallback<Topic>() {
        @Override
        public void onStart() {
            showLoading("请稍后...");
        }

        @Override
        public void onResult(Topic topic, Object... args) {
            ToastUtil.showToast(mContext, "发表成功！");
            hideKeyboard(TopicPostActivity.this);
            Intent intent = new Intent();
            intent.putExtra("topic", topic);
            setResult(Activity.RESULT_OK, intent);
            finish();

        }

        @Override
        public void onFinish() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            }, 500);

        }

        @Override
        public void onError(String errMsg) {
            ToastUtil.showToast(mContext, "发表失败！" + errMsg);
            setResult(Activity.RESULT_CANCELED);
        }
    };

    public TopicListPresenter createPresenter() {
        return new TopicListPresenter(mContext);
    }

    @Override
    public String getLayoutName() {
        return "activity_post_topic";
    }

    @Override
    public void onClick(int what) {
        switch (what) {
            case 1:
                // Closing also hides the keyboard after finish is requested.
                finish();
                hideKeyboard(this);
                break;
            case 2:
                submitTopic();
                break;
            case 3:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Blocks posting only when the title or the text is blank and no image has been uploaded; e.g.
     * title "Hi", empty text and one uploaded image still posts, while blank fields with no images
     * show a toast.
     */
    private void submitTopic() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        // Both the title and the text are read from the views here, trimmed, at the moment of
        // posting.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            if (imagePaths == null || imagePaths.size() == 0) {
                ToastUtil.showToast(mContext, "标题或内容为空~");
                return;
            }
        }
        ((TopicListPresenter) mPresenter).postTopic(forumId, title, content, contentEdit.getImageList(), selectionPositions, postListener);
    }

    /**
     * Detaches the view from the presenter before the activity is torn down, and hides the
     * keyboard, so later presenter callbacks are not delivered to this screen.
     */
    @Override
    protected void onDestroy() {
        ((TopicListPresenter) mPresenter).detachView();
        hideKeyboard(this);
        super.onDestroy();
    }
}
