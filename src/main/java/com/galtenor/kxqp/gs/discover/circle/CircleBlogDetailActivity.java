/*
 * Shows one discussion-circle post with its comment list, and lets the viewer like it, follow its
 * author, comment on it (optionally with one image) or reply to a comment. The screen opens either
 * with a full post bean or with only an id; on every resume a positive blogId triggers a server
 * fetch whose result replaces blog and re-renders the header. Comments come from
 * CircleBlogCommentListViewModel LiveData into CircleCommentAdapter, and scrolling to the end asks
 * the ViewModel for more until hasMore turns false. Like, follow, comment and reply requests run
 * on the IO pool through CommentApi; their callbacks change blog, refresh the views on the main
 * thread, post blog to GamerCircleViewModel.blogUpdate and report BI events.
 */
package com.galtenor.kxqp.gs.discover.circle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.BiSendContentEvent;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.ui.PersonalHomeActivity;
import com.galtenor.kxqp.gs.api.CommentApi;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.bean.CircleBlogBean;
import com.galtenor.kxqp.gs.bean.CircleCommentItem;
import com.galtenor.kxqp.gs.bean.CircleCommentReplyBean;
import com.galtenor.kxqp.gs.bean.CircleImageItem;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.discover.circle.adapter.CircleCommentAdapter;
import com.galtenor.kxqp.gs.discover.circle.adapter.CircleImageGridAdapter;
import com.galtenor.kxqp.gs.discover.circle.list.CircleBlogCommentListViewModel;
import com.galtenor.kxqp.gs.discover.circle.list.GamerCircleViewModel;
import com.galtenor.kxqp.gs.discover.circle.util.LevelAnimHelper;
import com.galtenor.kxqp.gs.discover.circle.util.TimeFormatter;
import com.galtenor.kxqp.gs.discover.circle.view.ShinningTextView;
import com.galtenor.kxqp.widget.CircleTransform;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarStore;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.PhotoSpec;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.PhotoSelector;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.engine.impl.GlideEngine;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.ImageCompressUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.view.circle.ExpandableTextView;
import com.galtenor.kxqp.gs.view.other.NoScrollGridView;
import com.galtenor.kxqp.task.weight.NiceImageView;
import com.galtenor.kxqp.util.NickMasker;
import com.galtenor.kxqp.widget.RoundedCornerTransform;

import java.util.List;

import org.json.JSONArray;

public class CircleBlogDetailActivity extends GSBaseActivity {

    /**
     * Passes the post bean as a parcelable plus the related package name; no INTENT_ID is set, so
     * initId takes blogId from the bean.
     */
    public static void start(Context context, CircleBlogBean blog, String aboutPkg) {
        Intent intent = new Intent(context, CircleBlogDetailActivity.class);
        intent.putExtra("INTENT_DATA", blog);
        intent.putExtra("INTENT_ABOUT_PKG", aboutPkg);
        context.startActivity(intent);
    }

    /**
     * Passes only the id, so blog stays null until loadBlogFromServer returns; until then
     * loadComments falls back to blogId.
     */
    public static void startById(Context context, int blogId) {
        Intent blogDetailIntent = new Intent(context, CircleBlogDetailActivity.class);
        blogDetailIntent.putExtra("INTENT_ID", blogId);
        context.startActivity(blogDetailIntent);
    }

    /**
     * Null when the screen was opened by id and no fetch has succeeded yet; most handlers check
     * for null before use.
     */
    private CircleBlogBean blog;
    /**
     * Zero means no id is known; refreshData then renders the intent bean instead of fetching.
     */
    private int blogId;
    private String aboutPkg;

    @Override
    protected void initId() {
        findViewById(R.id.back_iv).setOnClickListener(this);
        blog = getIntent().getParcelableExtra("INTENT_DATA");
        blogId = getIntent().getIntExtra("INTENT_ID", 0);
        aboutPkg = getIntent().getStringExtra("INTENT_ABOUT_PKG");
        // INTENT_ID takes priority; the bean's id is used only when no id extra was passed
        // (getIntExtra default 0).
        if (blog != null && blogId == 0) {
            blogId = blog.blogId;
        }

        avatarView = findViewById(R.id.item_user_header_icon);
        avatarView.setImageResource(AvatarManager.getDefaultAvatarRes());
        avatarFrameView = findViewById(R.id.iv_avatar_frame);
        nameView = findViewById(R.id.item_user_name_tv);
        timeFromView = findViewById(R.id.time_and_from_tv);
        contentView = findViewById(R.id.new_expandable_tv);
        picGridView = findViewById(R.id.pic_list);
        singlePicView = findViewById(R.id.single_pic_iv);
        followButton = findViewById(R.id.follow_btn_tv);
        commentLayout = findViewById(R.id.comment_rl);
        likeLayout = findViewById(R.id.like_rl);
        likeLayout.setOnClickListener(this);
        commentCountView = findViewById(R.id.comment_tv);
        likeCountView = findViewById(R.id.like_tv);
        likeIconView = findViewById(R.id.like_iv);
        titleCommentCountView = findViewById(R.id.title_comment_count_tv);
        commentRecyclerView = findViewById(R.id.comment_rv);
        pickPhotoView = findViewById(R.id.pick_photo_iv);
        shinningView = findViewById(R.id.shinning_tv);
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ((DefaultItemAnimator)commentRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        commentAdapter = new CircleCommentAdapter(mContext);
        commentRecyclerView.setAdapter(commentAdapter);
        commentAdapter.setOnCommentClickListener(commentItemListener);
        commentAdapter.setOnCommentDeleteListener(commentDeleteListener);
        PageDes des = mPageDes.copy();
        commentAdapter.setPageDes(des);
        commentViewModel = ViewModelProviders.of(this).get(CircleBlogCommentListViewModel.class);
        commentViewModel.init(CommentApi.getInstance(mContext), mContext);
        commentViewModel.getComments().observe(this, commentsObserver);
        // Only a false value has an effect: it stops paging and shows the adapter's no-more
        // footer. Nothing here sets hasMore back to true; that happens only in reloadComments.
        commentViewModel.getHasMore().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean hasMore) {
                Log.d(TAG, String.format("CircleBlogDetailActivity/getLoadState onChanged:thread(%s) hasMore(%s)", Thread.currentThread().getName(), hasMore));
                if (!hasMore) {
                    CircleBlogDetailActivity.this.hasMore = false;
                    commentAdapter.showNoMore();
                }
            }
        });

        pickPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                openPhotoPicker();
            }
        });
        // The scroll listener is registered before the first load, so a short first page that
        // leaves the last item visible can start paging once the list goes idle.
        initScrollListener();
        reloadComments();
        initBottomBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    protected void refreshData() {
        // With a known id the bean is always refetched; without one the intent bean is drawn as
        // is, and renderBlog does nothing when that bean is null too.
        if (blogId > 0) {
            loadBlogFromServer();
        } else {
            renderBlog();
        }
    }

    public void loadBlogFromServer() {
        // The request runs off the main thread, and only the swap of blog and the rendering are
        // posted back to the main thread.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The result replaces blog on the main thread. A null result keeps the current
                // blog, so the screen stays as it was.
                final CircleBlogBean loaded = CommentApi.getInstance(mContext)
                        .getBlogDetail(mContext, blogId);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            blog = loaded;
                        }
                        renderBlog();
                    }
                });
            }
        });
    }

    /**
     * Opens the image picker for at most one image; request code 23 is matched in
     * onActivityResult.
     */
    public void openPhotoPicker() {
        PhotoSelector.from(this)
                .choose(PhotoSpec.ofImage()) //开启图片
                .theme(R.style.Matisse_Dracula)
                .countable(true)
                .maxSelectable(1)
                .originalEnable(true)
                .maxOriginalSize(10)
                .imageEngine(new GlideEngine())
                .forResult(23);
    }

    /**
     * Type 0 starts a top-level comment on the post (the bottom bar and comment icon pass 0, 0,
     * -1); any other type is a reply, with the ids coming from the adapter. hideInputPanel stamps
     * lastClickTime, so a tap landing within 200 ms after the panel closed, such as the same touch
     * that dismissed it, does not reopen it.
     */
    public void onCommentClicked(int type, int parentId, int replyId) {
        if (System.currentTimeMillis() - lastClickTime < 200) {
            return;
        }
        // These defaults are always overwritten by one of the two branches below.
        String btnName = "评论";//点击位置 : 评论/回复
        String btnFunc = "回复";//点击后动作 : 评论/回复
        if (type == 0) {
            StatisticsManager2.getInstance().track(mContext, aboutPkg, 170000, 7, "游戏讨论区相关-点击评论");
            btnName = "评论";
            btnFunc = "评论";
        } else {
            StatisticsManager2.getInstance().track(mContext, aboutPkg, 170000, 8, "游戏讨论区相关-点击回复");
            btnName = "回复";
            btnFunc = "回复";
        }
        //bi:点击评论/回复
        BiUploadHelper biReporter = BiUploadHelper.getInstance();
        BiEventClick clickEvent = new BiEventClick();
        clickEvent.page_type = "主页";
        clickEvent.expose_banner_area = "动态详情页";
        clickEvent.current_page = "讨论区";
        clickEvent.game_packagename = aboutPkg;
        clickEvent.button_name = btnName;
        // A logged-out user is sent to login and the click is reported with the login action; the
        // input panel is not opened.
        if (!UserInfoHelper.getInstance().isLoggedIn(mContext)) {
            clickEvent.button_function = "去登录";
            RouterServices.accountRouter.invokeLogin(mContext);
            //bi:点击评论/回复
            biReporter.reportClick(clickEvent);
            return;
        } else {
            clickEvent.button_function = btnFunc;
            //bi:点击评论/回复
            biReporter.reportClick(clickEvent);
        }

        // The draft survives only when the target is unchanged. Example: tapping reply on the same
        // comment twice keeps the typed text, while tapping the bottom bar afterwards (0, 0, -1)
        // clears the text and any picked image.
        if (commentType != type || parentCommentId != parentId || replyToId != replyId) {
            commentType = type;
            parentCommentId = parentId;
            replyToId = replyId;
            resetReplyState();
        }

        // The panel is shown and the keyboard requested 100 ms later; the caret is moved to the
        // end of any kept draft before focusing.
        ThreadPool.mainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                bottomEditLayout.setVisibility(View.VISIBLE);
                editBgLayer.setVisibility(View.VISIBLE);
                Editable etb = commentEditText.getText();
                Selection.setSelection(etb, etb.length());
                commentEditText.setSelection(etb.length());
                commentEditText.postInvalidate();
                commentEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(commentEditText, 0);

            }
        }, 100);

    }

    private void resetReplyState() {
        // Setting the text fires the watcher, which re-evaluates the send buttons and restores the
        // bottom bar hint.
        commentEditText.setText("");

        // The picked thumbnail is dropped and the default picker icon restored.
        pickPhotoView.setImageDrawable(null);
        pickPhotoView.setImageResource(R.drawable.circle_pick_photo_icon);
        //一级回复允许上传图片
        pickPhotoView.setEnabled(commentType == 0);
        pickedImage = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result of the picker started with code 23 is handled; a cancelled pick
        // keeps the previous image.
        if (requestCode == 23 && resultCode == RESULT_OK) {
            onPhotosSelected(PhotoSelector.obtainPathResult(data));

            Log.e("OnActivityResult ", String.valueOf(PhotoSelector.obtainOriginalState(data)));

        }
    }

    /**
     * Keeps only the first path, shows it as a rounded thumbnail in place of the picker icon, then
     * re-checks the send buttons because an image alone is enough to send a top-level comment.
     */
    private void onPhotosSelected(List<String> selectData) {
        if (selectData != null && selectData.size() > 0) {
            pickedImage = new CircleImageItem();
            pickedImage.localPath = selectData.get(0);
            Glide.with(mContext.getApplicationContext())
                    .load(pickedImage.localPath)
                    .transform(new CenterCrop(), new RoundedCornerTransform(mContext, 8))
                    .transition(DrawableTransitionOptions.withCrossFade(1000))
                    .error(R.drawable.default_icon_v1)
                    .placeholder(R.drawable.default_icon_v1)
                    .into(pickPhotoView);
            updateSendButtons(commentEditText.getText().toString());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (shouldHideInput(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The send and picker buttons are checked first so tapping them never closes the panel before
     * their click runs. Bounds are strict, so a touch exactly on an edge counts as outside.
     * Example: send view at window position (600, 1800), size 100×60; a touch at (650, 1830)
     * returns false. A null or non-EditText focus always returns false.
     */
    private boolean shouldHideInput(View v, MotionEvent event) {
        if (realSendView != null) {
            int[] leftTop1 = {0, 0};
            realSendView.getLocationInWindow(leftTop1);
            int left1 = leftTop1[0];
            int top1 = leftTop1[1];
            int bottom1 = top1 + realSendView.getHeight();
            int right1 = left1 + realSendView.getWidth();
            if (event.getX() > left1 && event.getX() < right1
                    && event.getY() > top1 && event.getY() < bottom1) {
                return false;
            }
        }

        if (pickPhotoView != null) {
            int[] leftTop2 = {0, 0};
            pickPhotoView.getLocationInWindow(leftTop2);
            int left2 = leftTop2[0];
            int top2 = leftTop2[1];
            int bottom2 = top2 + pickPhotoView.getHeight();
            int right2 = left2 + pickPhotoView.getWidth();
            if (event.getX() > left2 && event.getX() < right2
                    && event.getY() > top2 && event.getY() < bottom2) {
                return false;
            }
        }

        if (v instanceof EditText) {
            int[] leftTop3 = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop3);
            int left3 = leftTop3[0];
            int top3 = leftTop3[1];
            int bottom3 = top3 + v.getHeight();
            int right3 = left3 + v.getWidth();
            if (event.getX() > left3 && event.getX() < right3
                    && event.getY() > top3 && event.getY() < bottom3) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * With a null token nothing happens, so the input panel also stays open.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            hideInputPanel();
        }
    }

    /**
     * Records the close time read by the 200 ms guard in onCommentClicked.
     */
    protected void hideInputPanel() {
        lastClickTime = System.currentTimeMillis();
        bottomEditLayout.setVisibility(View.GONE);
        editBgLayer.setVisibility(View.GONE);
    }

    /**
     * Starts the list again from the first page: clears the adapter, re-enables paging and resets
     * the ViewModel before asking for comments. Called at start-up and after every comment count
     * change.
     */
    private void reloadComments() {
        Log.d(TAG, String.format("CircleBlogRecyclerFragment/initData:thread(%s)", Thread.currentThread().getName()));
        commentAdapter.reset();
        hasMore = true;
        commentViewModel.reset();
        loadComments();
    }

    protected void loadComments() {
        // The bean's id is preferred; when neither a bean nor a positive id is known, no request
        // is made.
        if (blog != null) {
            commentViewModel.loadComments(blog.blogId);
        } else if (blogId> 0) {
            commentViewModel.loadComments(blogId);
        }
    }

    /**
     * Fills every header view from blog and re-attaches the click listeners. It runs after each
     * fetch and after each follow toggle, so everything it sets must be derivable from blog alone.
     */
    private void renderBlog() {
        if (isFinishing()) {
            return;
        }
        if (blog == null) {
            return;
        }

        String userId = UserInfoHelper.getInstance().getUserId(mContext);
        // A logged-out user yields 0, which matches no author unless blog.rid is also 0.
        int uid = !TextUtils.isEmpty(userId) ? Integer.parseInt(userId) : 0;
        // The real avatar is shown when headStu is non-zero or the viewer wrote the post;
        // otherwise the default avatar is drawn and the URL is ignored.
        if (blog.headStu != 0 || uid == blog.rid) {
            Glide.with(mContext)
                    .load(blog.headIcon)
                    .transform(new CenterCrop(), new CircleTransform(mContext))
                    .placeholder(AvatarManager.getDefaultAvatarRes())
                    .error(AvatarManager.getDefaultAvatarRes())
                    .into(avatarView);
        } else {
            avatarView.setImageDrawable(null);
            avatarView.setImageResource(AvatarManager.getDefaultAvatarRes());
        }

        AvatarStore.loadAvatar(avatarFrameView, blog.avatarFrame, null, 0);

        // A new animator is created on each render; onDestroy cancels only the one held in this
        // field.
        levelAnimator = ValueAnimator.ofFloat(0, 1);
        LevelAnimHelper.start(avatarView, shinningView, blog.level, levelAnimator);

        // Same rule as the avatar: the plain nickname is shown when nickStu is non-zero or the
        // viewer is the author.
        if (blog.nickStu != 0 || uid == blog.rid) {
            nameView.setText(blog.nickName);
        } else {
            // The hidden name is the prefix plus at most the first 10 characters of the masked
            // nickname. Example: a 14-character masked result keeps 10 characters after the
            // prefix. An empty nickname leaves the name view unchanged.
            if (!TextUtils.isEmpty(blog.nickName)) {
                StringBuilder nick = new StringBuilder("用户");
                String tempStr = NickMasker.mask(blog.nickName);
                if (tempStr.length() > 10) {
                    nick.append(tempStr.substring(0, 10));
                } else {
                    nick.append(tempStr);
                }
                nameView.setText(nick.toString());
            }
        }

        timeFromView.setText(TimeFormatter.format(mContext, blog.createTime, blog.dateFormat));

        // The body collapses to 5 lines and can only be expanded, not collapsed again.
        contentView.setMaxLines(5);
        contentView.setHasAnimation(true);
        contentView.setOnlyExpand(true);
        contentView.setCloseInNewLine(true);
        contentView.setOpenSuffixColor(getResources().getColor(R.color.new_main_color));
        contentView.setCloseSuffixColor(getResources().getColor(R.color.new_main_color));
        if (!TextUtils.isEmpty(blog.content)) {
            contentView.setOriginalText(blog.content);
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }
        // One image uses the large single view, two or more use the grid, and none hides both.
        if (blog.imgs != null && blog.imgs.size() > 0) {
            if (blog.imgs.size() == 1) {
                singlePicView.setVisibility(View.VISIBLE);
                picGridView.setVisibility(View.GONE);
                Glide.with(mContext.getApplicationContext())
                        .load(blog.imgs.get(0))
                        .transition(DrawableTransitionOptions.withCrossFade(1000))
                        .error(R.drawable.default_banner_ic)
                        .placeholder(R.drawable.default_banner_ic)
                        .into(singlePicView);
                singlePicView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        // The preview reads blog.imgs when tapped rather than when the listener is
                        // set, so it shows the latest fetched list.
                        DisplayImageDialog previewDialog = new DisplayImageDialog(mContext);
                        previewDialog.setCurrentItem(0);
                        previewDialog.setmImageList(CircleBlogDetailActivity.this.blog.imgs);
                        previewDialog.show();

                        //bi 查看内容
                        BiEventContent contentEvent = new BiEventContent();
                        contentEvent.content_type = "图片";
                        contentEvent.current_page = mPageDes.firstPage;
                        contentEvent.expose_banner_area = mPageDes.secondArea;
                        contentEvent.game_packagename = aboutPkg;
                        contentEvent.content_id = blogId + "";
                        contentEvent.set__items("content", blogId + "");
                        BiUploadHelper.getInstance().reportContent(contentEvent);
                    }
                });
            } else {
                picGridView.setVisibility(View.VISIBLE);
                singlePicView.setVisibility(View.GONE);
                // A new grid adapter is created on every render from the current image list.
                CircleImageGridAdapter adapter = new CircleImageGridAdapter(mContext, blog.imgs);
                picGridView.setAdapter(adapter);
                picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Tracker.onItemClick(parent, view, position, id);
                            DisplayImageDialog previewDialog = new DisplayImageDialog(mContext);
                            previewDialog.setCurrentItem(position);
                            previewDialog.setmImageList(CircleBlogDetailActivity.this.blog.imgs);
                            previewDialog.show();
                        //bi 查看内容
                        BiEventContent contentEvent = new BiEventContent();
                        contentEvent.content_type = "图片";
                        contentEvent.current_page = mPageDes.firstPage;
                        contentEvent.expose_banner_area = mPageDes.secondArea;
                        contentEvent.game_packagename = aboutPkg;
                        contentEvent.content_id = blogId + "";
                        contentEvent.set__items("content", blogId + "");
                        BiUploadHelper.getInstance().reportContent(contentEvent);
                    }
                });
            }
        } else {
            picGridView.setVisibility(View.GONE);
            singlePicView.setVisibility(View.GONE);
        }
        // A zero count shows the label string instead of "0"; isLike equal to 1 means the viewer
        // already liked the post.
        likeCountView.setText(blog.likeCount > 0 ? String.valueOf(blog.likeCount) : mContext.getResources().getString(R.string.comment_item_like));
        likeCountView.setTextColor(blog.isLike == 1 ? mContext.getResources().getColor(R.color.new_main_color) : mContext.getResources().getColor(R.color.gray_999999));
        likeIconView.setImageResource(blog.isLike == 1 ? R.drawable.circle_liked_ic : R.drawable.circle_unlike_ic);

        //当前用户是账户主人时，则需要隐藏关注按钮
        followButton.setVisibility(uid != blog.rid ? View.VISIBLE : View.GONE);

        commentCountView.setText(blog.commentCount > 0 ? String.valueOf(blog.commentCount) : mContext.getResources().getString(R.string.ranking_comment));
        // The title counter is left blank rather than showing zero.
        titleCommentCountView.setText(blog.commentCount > 0 ? String.valueOf(blog.commentCount) : "");

        avatarView.setOnClickListener(this);

        nameView.setOnClickListener(this);

        // Only isFollow equal to 1 counts as followed; any other value shows the follow style.
        boolean isFollowed = blog.isFollow == 1;
        followButton.setText(isFollowed ? R.string.hasfollowed : R.string.follow);
        followButton.setBackgroundResource(isFollowed ? R.drawable.user_followed_bg : R.drawable.new_main_color_stroke_bg);
        followButton.setTextColor(mContext.getResources().getColor(isFollowed ? R.color.gray_999999 : R.color.new_main_color));
        followButton.setOnClickListener(this);

        commentLayout.setOnClickListener(this);
    }

    /**
     * A reply needs text. A top-level comment can be sent with text, with a picked image, or both.
     * Both send views are always set to the same state.
     */
    private void updateSendButtons(String text) {
        if (commentType != 0) {
            realSendView.setEnabled(!TextUtils.isEmpty(text));
            bottomSendView.setEnabled(!TextUtils.isEmpty(text));
        } else {
            realSendView.setEnabled(!TextUtils.isEmpty(text)
                    || (pickedImage != null && !TextUtils.isEmpty(pickedImage.localPath)));
            bottomSendView.setEnabled(!TextUtils.isEmpty(text)
                    || (pickedImage != null && !TextUtils.isEmpty(pickedImage.localPath)));
        }
    }

    /**
     * Finds the bottom bar views; the picker view is looked up again here from the same id used in
     * initId.
     */
    private void initBottomBar() {
        bottomDisplayLayout = findViewById(R.id.bottom_display_cl);
        myHeaderView = findViewById(R.id.my_header_iv);
        bottomDisplayView = findViewById(R.id.bottom_display_tv);
        bottomSendView = findViewById(R.id.bottom_display_send_tv);
        bottomDisplayView.setOnClickListener(this);
        bottomEditLayout = findViewById(R.id.bottom_et_cl);
        editBgLayer = findViewById(R.id.etv_bg_layer);
        realSendView = findViewById(R.id.bottom_real_send_tv);
        pickPhotoView = findViewById(R.id.pick_photo_iv);
        commentEditText = findViewById(R.id.circle_etv);
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The collapsed bottom bar mirrors the draft so typed text stays visible after the
                // panel hides, and falls back to the hint when the draft is empty.
                String content = s.toString();
                updateSendButtons(content);
                if (!TextUtils.isEmpty(content)) {
                    bottomDisplayView.setText(content);
                } else {
                    bottomDisplayView.setText(R.string.good_looking_people_like_to_comment);
                }
            }
        });
        realSendView.setOnClickListener(this);
        bottomSendView.setOnClickListener(this);
    }

    @Override
    protected View getLayout() {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_coordinator_circle_blog_detail, null);
    }

    @Override
    public void singleClick(View view) {
        int id = view.getId();
        if (id == R.id.back_iv) {
            finish();
        } else if (id == R.id.bottom_display_tv) {
            onCommentClicked(0, 0, -1);
        } else if (id == R.id.bottom_display_send_tv || id == R.id.bottom_real_send_tv) {
            submitComment();
        } else if (id == R.id.like_rl) {
            toggleLike();
        } else if (id == R.id.comment_rl) {
            onCommentClicked(0, 0, -1);
        } else if (id == R.id.item_user_header_icon || id == R.id.item_user_name_tv) {
            // Opens the author's home page using blog.rid.
            PersonalHomeActivity.start(mContext, blog.rid);
        } else if (id == R.id.follow_btn_tv) {
            toggleFollow();
        }
    }

    /**
     * The server call runs on the IO pool. Only after a successful response is the local state
     * flipped, under lock, so the count and icon follow the server. A logged-out viewer is sent to
     * login instead.
     */
    private synchronized void toggleLike() {
        if (blog == null) {
            return;
        }
        //bi 点赞/取消点赞/去登录
        final BiEventClick clickEvent = new BiEventClick();
        clickEvent.current_page = mPageDes.firstPage;
        clickEvent.page_type = "主页";
        clickEvent.expose_banner_area = mPageDes.secondArea;
        clickEvent.game_packagename = aboutPkg;
        if (UserInfoHelper.getInstance().isLoggedIn(mContext)) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    StringBuilder likeTypeStr = new StringBuilder();
                    // The click event's button_name takes whatever likeTypeStr holds when likeBlog
                    // returns, which is the label only if onSuccess has already run by then.
                    CommentApi.getInstance(mContext).likeBlog(mContext, blog.blogId, new CommentApi.LikeCallback() {
                        @Override
                        public void onSuccess() {
                            synchronized (lock) {
                                // Flips the state and moves the count by one. Example: isLike 1
                                // and likeCount 5 become 0 and 4; the reverse also sends a content
                                // event.
                                if (blog.isLike == 1) {
                                    blog.isLike = 0;
                                    blog.likeCount--;
                                    likeTypeStr.append("取消点赞");
                                } else {
                                    blog.isLike = 1;
                                    blog.likeCount++;
                                    likeTypeStr.append("点赞");
                                    //bi 发送内容
                                    BiSendContentEvent event = new BiSendContentEvent();
                                    event.content_type = "点赞";
                                    event.game_packagename = aboutPkg;
                                    event.content_id = blog.blogId + "";
                                    event.set__items("content", blog.blogId + "");
                                    BiUploadHelper.getInstance().reportSendContent(event);
                                }
                                // refreshLikeView posts its work to the main thread, so it can be
                                // called from this callback's thread.
                                refreshLikeView();
                                GamerCircleViewModel.blogUpdate.postValue(blog);
                            }
                        }
                    });
                    //bi 点赞/取消点赞/去登录
                    clickEvent.button_name = likeTypeStr.toString();
                    clickEvent.button_function = "点赞";
                    BiUploadHelper.getInstance().reportClick(clickEvent);
                }
            });
        } else {
            //bi 点赞/取消点赞/去登录
            RouterServices.accountRouter.invokeLogin(mContext);
            clickEvent.button_name = "点赞";
            clickEvent.button_function = "去登录";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }
    }

    public void toggleFollow() {
        // This legacy counter is tracked on every tap, before the login check.
        StatisticsManager2.getInstance().track(mContext, aboutPkg, 170000, 9, "游戏讨论区相关-点击关注");

        //bi 关注/取消关注/去登录
        final BiEventClick clickEvent = new BiEventClick();
        clickEvent.current_page = mPageDes.firstPage;
        clickEvent.expose_banner_area = mPageDes.secondArea;
        clickEvent.page_type = "主页";
        clickEvent.game_packagename = aboutPkg;
        if (UserInfoHelper.getInstance().isLoggedIn(mContext)) {
            // Without a loaded post or a positive author id, a logged-in tap does nothing beyond
            // the tracking above.
            if (blog != null && blog.rid > 0) {
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        CommentApi.getInstance(mContext).followUser(mContext, blog.rid, new CommentApi.FollowCallback() {
                            @Override
                            public void onSuccess() {
                                // The flip and the toast run on the main thread, and renderBlog
                                // then redraws the follow button from the new isFollow; a failure
                                // changes nothing.
                                ThreadPool.mainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (blog.isFollow == 1) {
                                            blog.isFollow = 0;
                                            Toast.makeText(mContext, "取消关注成功", Toast.LENGTH_SHORT).show();
                                            StatisticsManager2.getInstance().track(mContext, "", 170000, 42, "游戏讨论区相关-点击“取消关注");
                                            //bi 关注/取消关注/去登录
                                            clickEvent.button_name = "取消关注";
                                            clickEvent.button_function = "关注";
                                            BiUploadHelper.getInstance().reportClick(clickEvent);
                                        } else {
                                            blog.isFollow = 1;
                                            //bi 发送内容
                                            BiSendContentEvent event = new BiSendContentEvent();
                                            event.content_type = "关注";
                                            event.game_packagename = aboutPkg;
                                            event.content_id = blog.blogId + "";
                                            event.set__items("content", blog.blogId + "");
                                            BiUploadHelper.getInstance().reportSendContent(event);
                                            //bi 关注/取消关注/去登录
                                            clickEvent.button_name = "关注";
                                            clickEvent.button_function = "关注";
                                            BiUploadHelper.getInstance().reportClick(clickEvent);
                                        }
                                        renderBlog();
                                    }
                                });
                            }
                            @Override
                            public void onFailure() {
                            }
                        });
                    }
                });
            }
        } else {
            //bi 关注/取消关注/去登录
            RouterServices.accountRouter.invokeLogin(mContext);
            clickEvent.button_name = "关注";
            clickEvent.button_function = "去登录";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }
    }

    /**
     * Redraws only the like views from blog, on the main thread, using the same rules as
     * renderBlog.
     */
    public void refreshLikeView() {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                likeCountView.setText(blog.likeCount > 0 ? String.valueOf(blog.likeCount) : mContext.getResources().getString(R.string.comment_item_like));
                likeCountView.setTextColor(blog.isLike == 1 ? mContext.getResources().getColor(R.color.new_main_color) : mContext.getResources().getColor(R.color.gray_999999));
                likeIconView.setImageResource(blog.isLike == 1 ? R.drawable.circle_liked_ic : R.drawable.circle_unlike_ic);
            }
        });
    }

    /**
     * Updates both counters, then reloads the whole list from the first page so a new or deleted
     * comment is shown.
     */
    public void refreshCommentCount() {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                commentCountView.setText(blog.commentCount > 0 ? String.valueOf(blog.commentCount) : mContext.getResources().getString(R.string.ranking_comment));
                titleCommentCountView.setText(blog.commentCount > 0 ? String.valueOf(blog.commentCount) : "");
                reloadComments();
            }
        });
    }

    /**
     * Restores the top-level comment target right away on the calling thread; the UI reset and
     * clearing submitting happen on the main thread.
     */
    public void resetCommentInput() {
        commentType = 0;
        replyToId = 0;
        parentCommentId = 0;
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                submitting = false;

                // hideKeyboard also closes the panel when the token is not null; the explicit GONE
                // below covers a null token.
                hideKeyboard(commentEditText.getWindowToken());
                commentEditText.setText("");
                bottomEditLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * The submitting flag blocks a second send until it is cleared by resetCommentInput or by a
     * failure callback. Replies go through replyComment and are added locally; top-level comments
     * optionally upload one image and then reload the list.
     */
    private void submitComment() {
        if (submitting) {
            return;
        }
        String comment = commentEditText.getText().toString();

        // An empty text is allowed when an image is picked.
        if (TextUtils.isEmpty(comment) && pickedImage == null) {
            Toast.makeText(mContext, "请输入评论信息", Toast.LENGTH_LONG).show();
            return;
        }
        // A reply does not need the post bean, but a top-level comment needs blog.blogId.
        if (commentType == 0 && blog == null) {
            return;
        }
        submitting = true;
        if (commentType != 0) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    // commentType is passed to the server as is; parentCommentId picks the thread
                    // and replyToId is used only for the local insert.
                    CommentApi.getInstance(mContext).replyComment(mContext, commentType, parentCommentId, comment, new CommentApi.ReplyCallback() {
                        @Override
                        public void onSuccess(CircleCommentReplyBean item) {
                            // After a successful reply the list is updated locally, with no
                            // reload, and the input is reset right away.
                            commentViewModel.addReply(replyToId, item);
                            resetCommentInput();
                            //bi 发送回复
                            BiSendContentEvent event = new BiSendContentEvent();
                            event.content_type = "回复";
                            event.game_packagename =aboutPkg;
                            event.content_id = Integer.toString(blogId);
                            event.set__items("content", Integer.toString(blogId));
                            BiUploadHelper.getInstance().reportSendContent(event);
                        }
                        @Override
                        public void onFailure() {
                            ThreadPool.mainThread(new Runnable() {
                                @Override
                                public void run() {
                                    submitting = false;
                                }
                            });
                        }
                    });
                }
            });
        } else {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    String imgsJsonStr = "";
                    if (pickedImage != null && !TextUtils.isEmpty(pickedImage.localPath)) {
                        //先压缩
                        android.graphics.Bitmap compressedData = ImageCompressUtil.compress(pickedImage.localPath, 720, 1280);
                        imgsJsonStr = SubmitArticleUtils.uploadImage(compressedData, mContext);
                        // The returned value is wrapped as a one-element JSON array. Example: "u"
                        // becomes ["u"]. An empty upload result leaves the string empty, so the
                        // comment is sent without an image.
                        if (!TextUtils.isEmpty(imgsJsonStr)) {
                            JSONArray json = new JSONArray();
                            json.put(imgsJsonStr);
                            imgsJsonStr = json.toString();
                        }
                    }

                    CommentApi.getInstance(mContext)
                            .commentBlog(mContext, blog.blogId, comment, imgsJsonStr, new CommentApi.CommentCallback() {
                                @Override
                                public void onSuccess() {
                                    // After the count goes up, refreshCommentCount reloads the
                                    // list; that delivery reaches commentsObserver while
                                    // submitting is still true, which is what closes the input.
                                    blog.commentCount++;
                                    refreshCommentCount();
                                    GamerCircleViewModel.blogUpdate.postValue(blog);
                                    //bi 发送评论
                                    BiSendContentEvent event = new BiSendContentEvent();
                                    event.content_type = "评论";
                                    event.game_packagename = aboutPkg;
                                    event.content_id = Integer.toString(blogId);
                                    event.set__items("content", Integer.toString(blogId));
                                    BiUploadHelper.getInstance().reportSendContent(event);
                                }

                                @Override
                                public void onFailure() {
                                    ThreadPool.mainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            submitting = false;
                                        }
                                    });
                                }
                            });
                }
            });
        }
    }

    /**
     * Bottom bar views: the collapsed display row and the expanded edit panel with its own send
     * button and image picker.
     */
    private View bottomDisplayLayout;
    private ImageView myHeaderView;
    private TextView bottomDisplayView;
    private TextView bottomSendView;
    private View bottomEditLayout;
    private View editBgLayer;
    private TextView realSendView;
    private ImageView pickPhotoView;
    private EditText commentEditText;

    /**
     * Time the input panel was last closed, used for the 200 ms reopen guard.
     */
    private long lastClickTime = 0;
    private CircleBlogCommentListViewModel commentViewModel;
    /**
     * Guards the like toggle inside the server callback so two successes cannot interleave their
     * count updates.
     */
    private final Object lock = new Object();
    private NiceImageView avatarView;
    private ImageView avatarFrameView;
    private TextView nameView;
    private TextView timeFromView;
    private ExpandableTextView contentView;
    private NoScrollGridView picGridView;
    private ImageView singlePicView;

    private TextView followButton;
    private TextView commentCountView;
    private TextView likeCountView;
    private ImageView likeIconView;
    private TextView titleCommentCountView;
    private ShinningTextView shinningView;
    private RelativeLayout commentLayout;
    private RecyclerView commentRecyclerView;
    private CircleCommentAdapter commentAdapter;
    /**
     * The image chosen for the next top-level comment; only localPath is set here.
     */
    private CircleImageItem pickedImage;
    /**
     * 0 means a top-level comment on the post; any other value is sent to replyComment as the
     * reply type.
     */
    private int commentType;
    private int parentCommentId;
    private int replyToId;
    private RelativeLayout likeLayout;
    private ValueAnimator levelAnimator;
    /**
     * Set while a next-page request is pending so idle scroll events do not send duplicates.
     */
    private boolean loadingMore = false;
    /**
     * True from the moment a send starts until the input is reset or the send fails.
     */
    private boolean submitting = false;
    /**
     * False once the ViewModel reports no further pages; reloadComments sets it back to true.
     */
    private boolean hasMore = true;

    /**
     * Forwards taps on comments and replies from the adapter to the same entry point used by the
     * bottom bar.
     */
    private CircleCommentAdapter.OnCommentClickListener commentItemListener = new CircleCommentAdapter.OnCommentClickListener() {
        @Override
        public void onCommentClick(int type, int parentId, int replyId) {
            CircleBlogDetailActivity.this.onCommentClicked(type, parentId, replyId);
        }
    };


    /**
     * Keeps the count at zero or above, then redraws the counters and reloads the list.
     */
    private CircleCommentAdapter.OnCommentDeleteListener commentDeleteListener = new CircleCommentAdapter.OnCommentDeleteListener() {
        @Override
        public void onCommentDeleted() {
            if (blog != null && blog.commentCount > 0) {
                blog.commentCount--;
            }
            refreshCommentCount();
            GamerCircleViewModel.blogUpdate.postValue(blog);
        }
    };

    private Observer<List<CircleCommentItem>> commentsObserver = new Observer<List<CircleCommentItem>>() {
        @Override
        public void onChanged(List<CircleCommentItem> comments) {
            onCommentsLoaded(comments);
        }

        // Each delivery hands the list to the adapter and also ends any pending page load through
        // showComments.
        private void onCommentsLoaded(List<CircleCommentItem> comments) {
            showComments(comments);
            // A comment list delivery during a submission clears the draft, hides the keyboard
            // and closes the input panel after 200 ms.
            if (!submitting) {
                return;
            }
            ThreadPool.mainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    CircleBlogDetailActivity.this.resetCommentInput();
                }
            }, 200);
        }
    };

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    private void initScrollListener() {
        // Paging starts only when scrolling stops with the adapter's last position visible.
        // Example: with 21 items, a last visible position of 20 triggers a load, while 19 does
        // not.
        commentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // loadingMore is cleared in showComments, or when loadMoreComments finds no
                // network. hasMore turns true again only in reloadComments.
                if (loadingMore || !hasMore) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItemPos = layoutManager.findLastVisibleItemPosition();
                    if ((commentAdapter.getItemCount() - 1) == lastVisibleItemPos) {
                        // The flag is cleared again when loadMoreComments returns early without
                        // network; otherwise it stays set until the next list delivery.
                        loadingMore = true;
                        loadMoreComments();
                    }
                }
            }
        });
    }

    /**
     * Offline, the user gets a toast and the flag is cleared so a later idle scroll can try again.
     */
    private void loadMoreComments() {
        if (!NetworkStateUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, ResourceUtil2.getString(this, "net_unusable"), Toast.LENGTH_SHORT).show();
            loadingMore = false;
            return;
        }
        loadComments();
    }

    @Override
    public boolean deepStatus() {
        return false;
    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    /**
     * Passes the new list to the adapter's submitList and clears the paging flag.
     */
    public void showComments(List<CircleCommentItem> comments) {
        commentAdapter.submitList(comments);
        loadingMore = false;
    }

    @Override
    public void initCurrentPageDes() {
        mPageDes.firstPage = "讨论区";
        mPageDes.secondArea = "动态详情页";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        commentViewModel.getComments().removeObserver(commentsObserver);
        if (levelAnimator != null) {
            levelAnimator.cancel();
            levelAnimator = null;
        }
        mPageBrowseHandle.stop();
        //bi 页面浏览/社区
        BiEventBrowsePage browsePageEvent = new BiEventBrowsePage();
        browsePageEvent.current_page = "讨论区";
        browsePageEvent.expose_banner_area = "动态详情页";
        browsePageEvent.game_packagename = aboutPkg;
        long duration = mPageBrowseHandle.elapsedTime;
        browsePageEvent.pageview_duration = DurationUtil.format(duration) + "";
        BiUploadHelper biReporter = BiUploadHelper.getInstance();
        biReporter.reportBrowsePage(browsePageEvent);
    }
}
