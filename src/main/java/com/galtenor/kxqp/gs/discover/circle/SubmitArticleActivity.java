package com.galtenor.kxqp.gs.discover.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.gs.api.CommentApi;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.bean.CircleBlogBean;
import com.galtenor.kxqp.gs.bean.CircleImageItem;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.discover.circle.adapter.ItemTouchHelperCallback;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.PhotoSelector;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.PhotoSpec;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.engine.impl.GlideEngine;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The game circle's post editor: a text and up to nine pictures (picked from the gallery, dragged
 * to reorder, tapped to see them large), posted to the game's circle (app_id) through
 * SubmitArticleUtils. Opened on a post (blog_id > 0), it starts from that post's text and pictures,
 * so that a post the circle sent back can be mended and posted again.
 */
public class SubmitArticleActivity extends BaseActivity implements CircleSubmitSelectedAdapter.OnSelectionListener {
    private static final int REQUEST_PICK_PHOTOS = 24;
    private static final int MAX_IMAGES = 9;

    private int blogId;
    private int appId;
    private EditText contentEdit;
    private View publishView;
    private View pickPhotoView;
    private final List<CircleImageItem> images = new ArrayList<>();
    private CircleSubmitSelectedAdapter adapter;
    private LoadingDialog loadingDialog;
    private boolean submitting;

    public static void start(Context context, int blogId, int appId) {
        Context c = ActivityUtils.toActivityOrContext(context);
        Intent intent = new Intent(c, SubmitArticleActivity.class);
        intent.putExtra("blog_id", blogId);
        intent.putExtra("app_id", appId);
        if (!(c instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_submit_article);
        StatusBarHelper.setImmersive(this);
        blogId = getIntent().getIntExtra("blog_id", 0);
        appId = getIntent().getIntExtra("app_id", 0);

        findViewById(R.id.iv_back).setOnClickListener(this);
        publishView = findViewById(R.id.tv_publish);
        publishView.setOnClickListener(this);
        pickPhotoView = findViewById(R.id.pick_photo_iv);
        pickPhotoView.setOnClickListener(this);
        contentEdit = findViewById(R.id.et_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateViews();
            }
        });

        RecyclerView imagesView = findViewById(R.id.rv_images);
        imagesView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new CircleSubmitSelectedAdapter(this, images);
        adapter.setListener(this);
        imagesView.setAdapter(adapter);
        new ItemTouchHelper(new ItemTouchHelperCallback(adapter)).attachToRecyclerView(imagesView);

        updateViews();
        if (blogId > 0) {
            loadBlog();
        }
    }

    private void loadBlog() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final CircleBlogBean blog = CommentApi.getInstance(appContext).getBlogDetail(appContext, blogId);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (blog == null || isFinishing()) {
                            return;
                        }
                        // What the user typed or picked meanwhile is kept.
                        if (TextUtils.isEmpty(contentEdit.getText()) && !TextUtils.isEmpty(blog.content)) {
                            contentEdit.setText(blog.content);
                        }
                        if (images.isEmpty() && blog.imgs != null) {
                            for (String url : blog.imgs) {
                                if (!TextUtils.isEmpty(url) && images.size() < MAX_IMAGES) {
                                    CircleImageItem item = new CircleImageItem();
                                    item.onlinePath = url;
                                    images.add(item);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                        updateViews();
                    }
                });
            }
        });
    }

    @Override
    public void singleClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.pick_photo_iv) {
            PhotoSelector.from(this)
                    .choose(PhotoSpec.ofImage())
                    .theme(R.style.Matisse_Dracula)
                    .countable(true)
                    .maxSelectable(MAX_IMAGES - images.size())
                    .originalEnable(true)
                    .maxOriginalSize(10)
                    .imageEngine(new GlideEngine())
                    .forResult(REQUEST_PICK_PHOTOS);
        } else if (id == R.id.tv_publish) {
            publish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_PHOTOS && resultCode == RESULT_OK) {
            List<String> paths = PhotoSelector.obtainPathResult(data);
            if (paths != null) {
                for (String path : paths) {
                    if (images.size() < MAX_IMAGES) {
                        CircleImageItem item = new CircleImageItem();
                        item.localPath = path;
                        images.add(item);
                    }
                }
                adapter.notifyDataSetChanged();
                updateViews();
            }
        }
    }

    private void updateViews() {
        pickPhotoView.setVisibility(images.size() < MAX_IMAGES ? View.VISIBLE : View.GONE);
        publishView.setEnabled(!TextUtils.isEmpty(contentEdit.getText().toString().trim()) || !images.isEmpty());
    }

    private void publish() {
        if (!UserInfoHelper.getInstance().isLoggedIn(this)) {
            RouterServices.accountRouter.invokeLogin(this);
            return;
        }
        String text = contentEdit.getText().toString().trim();
        if ((TextUtils.isEmpty(text) && images.isEmpty()) || submitting) {
            return;
        }
        submitting = true;
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showWithMessage("提交中");
        // The items are shared, so the pictures uploaded by a failed try are not uploaded again.
        SubmitArticleUtils.publishArticle(new ArrayList<>(images), text, Build.MANUFACTURER,
                String.valueOf(appId), appContext, new SubmitArticleUtils.SubmitCallback() {
                    @Override
                    public void onSuccess() {
                        dismissLoading();
                        Toast.makeText(appContext, "发布成功", Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        dismissLoading();
                        submitting = false;
                        Toast.makeText(appContext, "发布失败", Toast.LENGTH_LONG).show();
                    }
                }, 0);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(int position) {
        List<String> paths = new ArrayList<>();
        for (CircleImageItem item : images) {
            paths.add(TextUtils.isEmpty(item.localPath) ? item.onlinePath : item.localPath);
        }
        DisplayImageDialog dialog = new DisplayImageDialog(this);
        dialog.setmImageList(paths);
        dialog.setCurrentItem(position);
        dialog.show();
    }

    @Override
    public void onDeleteClick(CircleImageItem imageItem) {
        images.remove(imageItem);
        adapter.notifyDataSetChanged();
        updateViews();
    }
}
