/*
 * Lets the user post a video topic for a forum. The video path arrives as an intent extra and is
 * bound into the player controller once the presenter exists. The user may pick a gallery image as
 * a thumbnail, which is decoded and shown in the controller. submitVideo checks the inputs and
 * calls postVideoTopic with the video path and an optional thumbnail list. postListener reports
 * the outcome through setResult and, only after a successful post, closes the screen a second
 * later. Playback is released when the screen stops.
 */
package com.galtenor.kxqp.gs.discover.bbs.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.discover.bbs.presenter.TopicListPresenter;
import com.galtenor.kxqp.gs.discover.model.Topic;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.widget.video.NiceVideoPlayer;
import com.galtenor.kxqp.community.widgets.DefaultPlayerController;
import com.galtenor.kxqp.widget.video.ScrollVideoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 发表视频话题
 */
public class VideoUploadActivity extends DeepBaseActivity {
    private TextView titleCountView;
    private EditText titleEdit;
    private String videoPath;
    private NiceVideoPlayer videoPlayer;
    private DefaultPlayerController videoController;
    private String forumId, thumbPath;
    private ImageView thumbView;
    private EditText contentEdit;
    /**
     * Set to false after the first layout pass, so the size copying below runs once.
     */
    private boolean firstLayout = true;

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void initId() {
        forumId = getIntent().getStringExtra("forumId");
        findIdAndSetTag("back", 1).setOnClickListener(this);
        TextView tvTitle = (TextView) findId("tv_title");
        videoPlayer = (NiceVideoPlayer) findId("videoPlayer");
        Button rightAction = (Button) findIdAndSetTag("btn_right_action", 2);
        tvTitle.setText("发布视频");
        rightAction.setText(ResourceUtil2.getString(mContext,"post"));
        rightAction.setOnClickListener(this);
        findIdAndSetTag("btn_select_thumb", 3).setOnClickListener(this);
        titleEdit = (EditText) findId("et_title");
        // The counter view is assigned further down, but this watcher only runs once text changes,
        // after initId has finished. Blank titles reset the counter to zero and return early.
        titleEdit.addTextChangedListener(new StringUtils.TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                String title = titleEdit.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    titleCountView.setText("(0/32)");
                    return;
                }
                titleCountView.setText("(" + String.valueOf(title.length()) + "/32)");
            }
        });
        thumbView = (ImageView) findId("iv_thumb");
        contentEdit = (EditText) findId("et_content");
        // Found only after the title watcher is attached.
        titleCountView = (TextView) findId("tv_title_count");
        View thumbLayout = findId("rl_thumb");
        thumbView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    ViewGroup.LayoutParams params = thumbLayout.getLayoutParams();
                    params.height = thumbView.getHeight();
                    thumbLayout.setLayoutParams(params);

                    ViewGroup.LayoutParams playerParams = videoPlayer.getLayoutParams();
                    playerParams.height = thumbView.getHeight();
                    videoPlayer.setLayoutParams(playerParams);
                    firstLayout = false;
                }
            }
        });
        initVideoPlayer();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Releases the shared player when the screen stops being visible, so playback does not
        // continue in the background.
        ScrollVideoManager.getInstance().releasePrimary();
    }

    @Override
    public void onBackPressed() {
        // While the shared video manager reports its special mode, the back press is swallowed
        // entirely and the activity stays open.
        if (ScrollVideoManager.getInstance().isCurrentSpecialMode()) {
            return;
        }
        super.onBackPressed();
    }

    private void initVideoPlayer() {
        videoPlayer.setPlayerType(222);
        videoController = new DefaultPlayerController(this);
        videoPlayer.setController(videoController);
    }

    @Override
    protected void initAfterPresenter() {
        // If the videoPath extra is absent, submitVideo refuses to post; the same default drawable
        // is passed for both image arguments of bindVideo.
        videoPath = getIntent().getStringExtra("videoPath");
        int defaultImageId = ResourceUtil2.getDrawableId(mContext, "bg_video_thumb");
        videoController.bindVideo(videoPath, defaultImageId,defaultImageId);
        videoController.setVideoSource(videoPath);
    }

    private ActionCallback<Topic> postListener = new ActionCallback<Topic>() {
        // Set by onResult and read by onFinish to choose between closing the screen and only
        // hiding the dialog.
        private boolean posted;

        @Override
        public void onStart() {
            // Hides the keyboard before the loading dialog so the dialog is not shown over it.
            hideKeyboard(VideoUploadActivity.this);
            LogUtil.d(TAG, "onBefore");
            showLoading("上传中...");
        }


        @Override
        public void onResult(Topic topic, Object... args) {
            ToastUtil.showToast(mContext, "发表成功！");
            posted = true;
            Intent intent = new Intent();
            intent.putExtra("topic", topic);
            setResult(Activity.RESULT_OK, intent);
        }

        @Override
        public void onFinish() {
            // onAfter closes the screen one second later, but only after a successful post; a
            // failed post takes the loading dialog down and keeps the typed text.
            if (!posted) {
                hideLoading();
                return;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);

        }

        @Override
        public void onError(String errMsg) {
            // Keeps the screen open with RESULT_CANCELED recorded; onFinish then hides the loading
            // dialog because posted is still false.
            ToastUtil.showToast(mContext, "发表失败！" + errMsg);
            setResult(Activity.RESULT_CANCELED);
        }
    };

    public TopicListPresenter createPresenter() {
        return new TopicListPresenter(mContext);
    }

    @Override
    public String getLayoutName() {
        return "activity_video_upload";
    }

    @Override
    public void onClick(int what) {
        switch (what) {
            case 1:
                // Back closes the screen without a result, so the caller gets the default
                // cancelled result.
                finish();
                break;
            case 2:
                submitVideo();
                break;
            case 3:
                // Uses request code 1, which onActivityResult treats as the thumbnail pick.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: a missing video path is reported first, then both title and text must
     * be non-blank. Unlike the image topic, there is no exemption. The thumbnail list carries
     * either nothing or the one chosen path.
     */
    private void submitVideo() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtil.showToast(mContext, "没有选择视频~");
            return;
        }
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            ToastUtil.showToast(mContext, "标题或内容为空~");
            return;
        }
        List<String> thumbPaths = new ArrayList<>();
        if(!TextUtils.isEmpty(thumbPath)){
            thumbPaths.add(thumbPath);
        }
        ((TopicListPresenter) mPresenter).postVideoTopic(true, forumId, title, content, videoPath, thumbPaths, postListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1 || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        //获得图片的uri
        Uri uri = data.getData();
        // 将图片的uri转成绝对路径
        String[] proj = {MediaStore.Images.Media.DATA};
        // Resolves the picked image URI to a file path through the MediaStore data column; a null
        // cursor, an absent column or an empty result leaves the current thumbnail as it was.
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if (cursor == null) {
            return;
        }
        int columnIndex = cursor.getColumnIndex(proj[0]);
        String imagePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
        cursor.close();
        if (imagePath == null) {
            return;
        }
        // The path is stored only once it has been resolved, so a later failed pick keeps the
        // earlier thumbnail for posting.
        thumbPath = imagePath;
        setThumbnail(thumbPath);
    }

    private void setThumbnail(String path) {
        // Decodes the whole file at full resolution, with no sampling options, and hands the
        // bitmap to the controller for display.
        Bitmap thumb = BitmapFactory.decodeFile(path);
        videoController.setImage(thumb);
    }

    /**
     * Detaches the view from the presenter before teardown so callbacks from a post still in
     * flight are not delivered here.
     */
    @Override
    protected void onDestroy() {
        ((TopicListPresenter) mPresenter).detachView();
        super.onDestroy();
    }
}
