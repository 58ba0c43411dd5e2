/*
 * Shows one game collection in a single RecyclerView: a header with cover, blurred backdrop,
 * title, author, introduction and share, comment, favourite and like counters, followed by the
 * collection's games and a paged list of comments. The activity reads the collection id from its
 * intent and asks the presenter for the detail. On success it fills the header, hands the games to
 * the adapter and requests the first page of five comments. Presenter callbacks then update both
 * the shown views and the cached detail bean. Taps go through one singleClick dispatcher keyed by
 * integer view tags, owner-only menus compare the bean's rid with the signed-in user's rid, and an
 * event bus plus a package-name broadcast keep the page in step with edits, deletions and app
 * installs.
 */
package com.galtenor.game.collection.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.glide.ImageLoader;
import com.galtenor.game.collection.R;
import com.galtenor.game.collection.event.CollectionChangedEvent;
import com.galtenor.game.collection.event.DetailUpdatedEvent;
import com.galtenor.game.collection.event.FavouriteChangedEvent;
import com.galtenor.game.collection.base.BaseMultiListAdapter;
import com.galtenor.game.collection.base.BasePresenter;
import com.galtenor.game.collection.base.GSBaseActivity;
import com.galtenor.game.collection.bean.CollectionCommentBean;
import com.galtenor.game.collection.bean.CollectionDetailBean;
import com.galtenor.game.collection.bean.CollectionGameBean;
import com.galtenor.game.collection.bus.EventBus2;
import com.galtenor.game.collection.bus.Subscribe;
import com.galtenor.game.collection.bus.ThreadMode;
import com.galtenor.game.collection.complain.ActivityComplain;
import com.galtenor.game.collection.config.AppConfig;
import com.galtenor.game.collection.util.ClientIdentity;
import com.galtenor.game.collection.edit.ActivityCollectionEdit;
import com.galtenor.game.collection.manage.ActivityCollectionGameManage;
import com.galtenor.game.collection.popup.CommentInputPopup;
import com.galtenor.game.collection.popup.OptionsPopup;
import com.galtenor.game.collection.popup.SharePopup;
import com.galtenor.game.collection.router.main.MainRouterHolder;
import com.galtenor.game.collection.search.ActivitySearchCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as the presenter's view and as the adapter's footer listener; every presenter call
 * casts to CollectionDetailPresenterImpl, which relies on createPresenter returning that type.
 */
public class ActivityCollectionDetail extends GSBaseActivity implements AdapterCollectionDetail.OnFooterActionListener, DetailContract.DetailView {

    private ViewGroup topLayout;
    private RecyclerView recyclerView;
    private ImageView backButton;
    private ImageView optionsButton;
    private ImageView blurView;
    private View headerView;
    private ImageView coverView;
    private TextView nameView;
    private ImageView portraitView;
    private TextView nicknameView;
    private TextView introductionView;
    private TextView shareView;
    private TextView commentCountView;
    private TextView favouriteView;
    private TextView likeView;
    private AdapterCollectionDetail adapter;

    /**
     * Id of the shown collection, read from the "cid" extra; zero or below makes loadDetail close
     * the page.
     */
    private long collectionId;
    /**
     * Last loaded detail; null until the first successful onDetailLoaded, so the menu builders
     * return early while it is null, and the like and favourite callbacks keep their counters in
     * this bean.
     */
    private CollectionDetailBean detail;
    /**
     * One options sheet, created lazily and reused for the game, comment and action menus; each
     * option's action checks that it is still showing before acting.
     */
    private OptionsPopup actionSheet;
    private CommentInputPopup commentPopup;
    private EditText commentInput;
    private Button submitButton;
    private SharePopup sharePopup;

    /**
     * One-based comment page to request; onLoadMore increments it and a successful comment
     * submission resets it to 1.
     */
    private int pageIndex = 1;
    /**
     * Chooses how onCommentsLoaded merges a page: true replaces the shown list, false appends to
     * it. Load-more and retry clear it, and a successful comment submission sets it again.
     */
    private boolean refreshing = true;
    /**
     * Returns the same presenter as createPresenter, typed as the base class.
     */
    public BasePresenter createPresenter2() {
        return createPresenter();
    }

    /**
     * 跳转至{@link ActivityCollectionDetail}
     */
    public static void start(Context context, long collectionId) {
        // Stores the id under the "cid" key that loadDetail reads back.
        Intent starter = new Intent(context, ActivityCollectionDetail.class);
        starter.putExtra("cid", collectionId);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.collection_activity_collection_detail;
    }
    public boolean isTransparentStatusBar() {
        return true;
    }
    /**
     * The page opens without signing in; each action that changes data checks the login itself and
     * shows a toast instead.
     */
    public boolean isLoginRequired() {
        return false;
    }

    @Override
    public void singleClick(View v) {
        // Each clickable view carries an integer tag set in initViews or initCommentPopup: 1 back,
        // 2 options menu, 3 share, 4 comment input, 5 favourite, 6 like, 7 submit. Other tag
        // values do nothing, and every view routed here must carry an Integer tag.
        switch ((int) v.getTag()) {
            case 1:
                finish();
                break;
            case 2:
                showActionMenu();
                break;
            case 3:
                share();
                break;
            case 4:
                showCommentInput();
                break;
            case 5:
                toggleFavourite();
                break;
            case 6:
                onLikeClick();
                break;
            case 7:
                submitComment();
                break;
        }
    }

    /**
     * Sends a request only while the collection is not liked (isLike other than 1), so a tap on an
     * already liked collection does nothing. The false argument is the current liked state, which
     * onFavoriteChanged later treats as the state before the change.
     */
    private void onLikeClick() {
        // 检查是否登录
        if (!ClientIdentity.isLoggedIn(this)) {
            Toast.makeText(this, R.string.collection_please_login, Toast.LENGTH_SHORT).show();
        } else if (detail.isLike != 1) {
            ((CollectionDetailPresenterImpl) presenter).setFavorite(collectionId, false);
        }
    }

    /**
     * Favourites toggle, unlike likes: the current state (isFavourite == 1) is sent, so a
     * favourited collection gets unfavourited. The author cannot favourite their own collection,
     * which is detected by a matching rid.
     */
    private void toggleFavourite() {
        // 检查是否登录
        if (!ClientIdentity.isLoggedIn(this)) {
            Toast.makeText(this, R.string.collection_please_login, Toast.LENGTH_SHORT).show();
        } else if (detail.rid == ClientIdentity.getRid(mContext)) {
            Toast.makeText(mContext, R.string.collection_detail_cannot_favourite_self_collection, Toast.LENGTH_SHORT).show();
        } else {
            ((CollectionDetailPresenterImpl) presenter).setFollow(collectionId, detail.isFavourite == 1);
        }
    }

    private void submitComment() {
        String content = commentInput.getText().toString();
        // Rejects only a fully empty string; text of spaces passes here, while the keyboard send
        // path in initCommentPopup trims before checking.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(mContext, R.string.collection_detail_comment_content_empty, Toast.LENGTH_SHORT).show();
        } else {
            ((CollectionDetailPresenterImpl) presenter).submitComment(collectionId, content, -1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is checked and the detail requested before the popup, receiver and bus are set
        // up. finish() does not stop onCreate, so the later steps still run for an invalid id, and
        // onDestroy undoes them.
        loadDetail();
        initCommentPopup();
        registerReceiver();
        EventBus2.getInstance().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the receiver and event-bus registrations made in onCreate, so neither delivers
        // callbacks to a destroyed activity.
        unregisterReceiver(installReceiver);
        EventBus2.getInstance().unregister(this);
    }

    private void loadDetail() {
        // Re-read from the intent on every call, because this method also serves as the reload
        // after game deletions, additions and collection change events.
        collectionId = getIntent().getLongExtra("cid", -1);
        if (collectionId <= 0) {
            Toast.makeText(mContext, R.string.collection_detail_cannot_find, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The loading indicator is hidden in onDetailLoaded for both success and failure.
        showLoading("加载中...");
        ((CollectionDetailPresenterImpl) presenter).loadDetail(collectionId);
    }

    @Override
    public void onLoadMore() {
        // Requests the next page of five and marks the result to be appended, e.g. after the first
        // page pageIndex goes from 1 to 2.
        refreshing = false;
        pageIndex++;
        ((CollectionDetailPresenterImpl) presenter).loadComments(collectionId, pageIndex, 5);
    }

    @Override
    public void onRetry() {
        // Requests the current page again without advancing pageIndex and appends the result.
        refreshing = false;
        ((CollectionDetailPresenterImpl) presenter).loadComments(collectionId, pageIndex, 5);
    }

    /**
     * Tap on a row; position 0 is ignored. The collection owner tapping a game row gets the
     * delete-game menu; otherwise a user tapping their own comment gets the delete-comment menu.
     */
    private BaseMultiListAdapter.OnItemClickListener2 itemClickListener = new BaseMultiListAdapter.OnItemClickListener2() {
        @Override
        public void onItemClick(View view, int position) {
            if (position == 0) {
                return;
            }
            if (adapter.getGame(position) != null && detail.rid == ClientIdentity.getRid(mContext)) {
                showGameMenu(adapter.getGame(position));
            } else if (adapter.getComment(position) != null && adapter.getComment(position).rid == ClientIdentity.getRid(mContext)) {
                showCommentMenu(adapter.getComment(position));
            }
        }
    };

    /**
     * Handles taps on views inside a row: the game item view opens the game's page only at
     * position 0, and the like view in a comment row likes that comment.
     */
    private BaseMultiListAdapter.OnChildClickListener childClickListener = new BaseMultiListAdapter.OnChildClickListener() {
        @Override
        public void onChildClick(int position, View view) {
            if (position == 0 && view.getId() == R.id.layout_game_item) {
                CollectionGameBean game = adapter.getGame(position);
                if (game != null) {
                    MainRouterHolder.mainRouter.enterGameDetail(mContext, game.pkgName);
                }
            }
            if (view.getId() == R.id.tv_like) {
                CollectionCommentBean comment = adapter.getComment(position);
                likeComment(comment);
            }
        }
    };

    /**
     * Long press on the game item view at position 0 opens the delete-game menu, again only when
     * the signed-in rid owns the collection.
     */
    private BaseMultiListAdapter.ChildLongClickListener gameItemChildListener = new BaseMultiListAdapter.ChildLongClickListener() {
        @Override
        public void onChildLongClick(int position, View view) {
            if (position == 0 && view.getId() == R.id.layout_game_item && adapter.getGame(position) != null && detail.rid == ClientIdentity.getRid(mContext)) {
                showGameMenu(adapter.getGame(position));
            }
        }
    };

    /**
     * A long press on any row other than position 0 that maps to a game opens that game's detail
     * page by its package name.
     */
    private BaseMultiListAdapter.ItemLongClickListener gameItemClickListener = new BaseMultiListAdapter.ItemLongClickListener() {
        @Override
        public void onItemLongClick(View v, int position) {
            if (position == 0) {
                return;
            }
            CollectionGameBean game = adapter.getGame(position);
            if (game != null) {
                MainRouterHolder.mainRouter.enterGameDetail(mContext, game.pkgName);
            }
        }
    };

    private void showGameMenu(CollectionGameBean game) {
        if (detail == null) {
            return;
        }
        if (actionSheet == null) {
            actionSheet = new OptionsPopup(this);
        }
        List<OptionsPopup.OptionItem> options = new ArrayList<>();
        options.add(createDeleteGameItem(game));
        actionSheet.showOptions(options);
    }

    /**
     * The owner (detail.rid equals the signed-in rid) gets the edit, manage and add-game options;
     * anyone else gets only the complaint option.
     */
    private void showActionMenu() {
        if (detail == null) {
            return;
        }
        if (actionSheet == null) {
            actionSheet = new OptionsPopup(this);
        }
        List<OptionsPopup.OptionItem> options = new ArrayList<>();
        if (detail.rid == ClientIdentity.getRid(mContext)) {
            options.add(createEditItem());
            options.add(createManageItem());
            options.add(createAddGameItem());
        } else {
            options.add(createComplainItem());
        }
        actionSheet.showOptions(options);
    }

    private void showCommentMenu(CollectionCommentBean comment) {
        if (detail == null) {
            return;
        }
        if (actionSheet == null) {
            actionSheet = new OptionsPopup(this);
        }
        List<OptionsPopup.OptionItem> options = new ArrayList<>();
        // When the comment's rid does not match the signed-in rid, no menu is shown.
        if (comment.rid == ClientIdentity.getRid(mContext)) {
            options.add(createDeleteCommentItem(comment));
            actionSheet.showOptions(options);
        }
    }

    private OptionsPopup.OptionItem createDeleteGameItem(CollectionGameBean game) {
        return new OptionsPopup.OptionItem(mContext.getString(R.string.collection_detail_delete_game),
                mContext.getResources().getColor(R.color.collection_red_color), 16, new Runnable() {
            @Override
            public void run() {
                if (actionSheet != null && actionSheet.isShowing()) {
                    // The deletion is sent as the list of app ids to keep: every adapter game
                    // whose appId differs from the chosen one. Example: games 11, 12 and 13 with
                    // 12 chosen sends [11, 13]. The result comes back through onCommentsDeleted.
                    List<Integer> appId = new ArrayList<Integer>();
                    for (CollectionGameBean gameBean : adapter.getGameList()) {
                        if (gameBean.appId != game.appId) {
                            appId.add(gameBean.appId);
                        }
                    }
                    ((CollectionDetailPresenterImpl) presenter).deleteComments(collectionId, appId);
                    actionSheet.dismiss();
                }
            }
        }, true);
    }

    private OptionsPopup.OptionItem createEditItem() {
        return new OptionsPopup.OptionItem(mContext.getString(R.string.collection_detail_edit),
                mContext.getResources().getColor(R.color.collection_main_color), 16, new Runnable() {
            @Override
            public void run() {
                if (actionSheet != null && actionSheet.isShowing()) {
                    // Opens the editor for this collection and closes the sheet.
                    ActivityCollectionEdit.start(ActivityCollectionDetail.this, collectionId);
                    actionSheet.dismiss();
                }
            }
        }, true);
    }

    private OptionsPopup.OptionItem createManageItem() {
        return new OptionsPopup.OptionItem(mContext.getString(R.string.collection_detail_manage),
                mContext.getResources().getColor(R.color.collection_main_color), 16, new Runnable() {
            @Override
            public void run() {
                if (actionSheet != null && actionSheet.isShowing()) {
                    // Opens game management for this collection with request code 7123.
                    ActivityCollectionGameManage.start(ActivityCollectionDetail.this, collectionId, 7123);
                    actionSheet.dismiss();
                }
            }
        }, true);
    }

    private OptionsPopup.OptionItem createAddGameItem() {
        return new OptionsPopup.OptionItem(mContext.getString(R.string.collection_detail_add_game),
                mContext.getResources().getColor(R.color.collection_main_color), 16, new Runnable() {
            @Override
            public void run() {
                if (actionSheet != null && actionSheet.isShowing()) {
                    // Request code 8821 ties this search screen to onActivityResult, which reloads
                    // the detail when it returns RESULT_OK.
                    ActivitySearchCollection.start(ActivityCollectionDetail.this, collectionId, 8821);
                    actionSheet.dismiss();
                }
            }
        }, true);
    }

    private OptionsPopup.OptionItem createComplainItem() {
        return new OptionsPopup.OptionItem(mContext.getString(R.string.collection_detail_complain),
                mContext.getResources().getColor(R.color.collection_red_color), 16, new Runnable() {
            @Override
            public void run() {
                // Login is checked before the sheet state, so a signed-out user gets a toast and
                // the sheet stays open.
                if (ClientIdentity.isLoggedIn(mContext)) {
                    if (actionSheet != null && actionSheet.isShowing()) {
                        ActivityComplain.start(mContext, collectionId, null);
                        actionSheet.dismiss();
                    }
                } else {
                    Toast.makeText(mContext, R.string.collection_please_login, Toast.LENGTH_SHORT).show();
                }
            }
        }, true);
    }

    private OptionsPopup.OptionItem createDeleteCommentItem(CollectionCommentBean comment) {
        return new OptionsPopup.OptionItem(mContext.getString(R.string.collection_detail_delete_comment),
                mContext.getResources().getColor(R.color.collection_red_color), 16, new Runnable() {
            @Override
            public void run() {
                if (actionSheet != null && actionSheet.isShowing()) {
                    ((CollectionDetailPresenterImpl) presenter).deleteComment(comment.ccid);
                    // The comment stays in the list until onCommentDeleted confirms the deletion.
                    actionSheet.dismiss();
                }
            }
        }, true);
    }

    @Override
    public void onDetailLoaded(boolean isSuccess, CollectionDetailBean detail) {
        // Hidden first so the loader disappears on failure too; on failure the cached detail and
        // the views keep their earlier state.
        hideLoading();
        if (isSuccess) {
            // Cached before any view work, since the click handlers and later callbacks read and
            // change this bean.
            this.detail = detail;
            // 封面
            ImageLoader.with(this).load(detail.cover)
                    .roundedCorners(12)
                    .placeholder(R.drawable.collection_icon_default)
                    .into(coverView);
            // 模糊封面
            ImageLoader.with(this).load(detail.cover)
                    .blur(25)
                    .placeholder(R.drawable.collection_icon_default)
                    .into(blurView);
            // 标题
            nameView.setText(detail.title);
            // 用户头像和昵称
            if (detail.user != null) {
                // The avatar and nickname are left as they are when the bean has no user.
                ImageLoader.with(this).asBitmap().load(detail.user.header).placeholder(R.drawable.collection_icon_head).into(portraitView);
                nicknameView.setText(detail.user.name);
            }
            // 简介
            if (!TextUtils.isEmpty(detail.introduction)) {
                introductionView.setText(detail.introduction);
            } else {
                introductionView.setText(R.string.collection_detail_introduction_empty);
            }
            // 评论数
            commentCountView.setText(detail.commentNum > 0 ? String.valueOf(detail.commentNum) : getString(R.string.collection_detail_comment));
            // 收藏数
            favouriteView.setText(detail.favouriteNum > 0 ? String.valueOf(detail.favouriteNum) : getString(R.string.collection_detail_favourite));
            // Selected state mirrors the flag being 1. The counter text above shows the number
            // when it is above zero and the plain label otherwise, e.g. favouriteNum 0 shows the
            // label and 4 shows "4"; the comment and like counters follow the same rule.
            favouriteView.setSelected(detail.isFavourite == 1);
            // 点赞数
            likeView.setText(detail.likeNum > 0 ? String.valueOf(detail.likeNum) : getString(R.string.collection_detail_like));
            likeView.setSelected(detail.isLike == 1);
            // 加载游戏
            adapter.setGameList(detail.gameList);
            // Click listeners are attached only after a successful load, so the tag handlers that
            // read detail never run while it is null. After this the first page of comments is
            // requested with page 1 and size 5.
            bindClickListeners();
            // 加载评论
            ((CollectionDetailPresenterImpl) presenter).loadComments(collectionId, 1, 5);
        } else {
            Toast.makeText(mContext, R.string.collection_detail_fetch_info_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFavoriteChanged(boolean isSuccess, boolean isLiked) {
        // isLiked is the state before the request. On success the flag flips (true gives 0, false
        // gives 1) and the count moves by one, e.g. likeNum 7 with isLiked false becomes 8 and the
        // view becomes selected. Both messages are chosen by that same prior state.
        if (isSuccess) {
            Toast.makeText(mContext, isLiked ? R.string.collection_detail_cancel_like_success : R.string.collection_detail_like_success, Toast.LENGTH_SHORT).show();
            detail.isLike = isLiked ? 0 : 1;
            detail.likeNum += isLiked ? -1 : 1;
            likeView.setSelected(!isLiked);
            likeView.setText(detail.likeNum > 0 ? String.valueOf(detail.likeNum) : getString(R.string.collection_detail_like));
        } else {
            Toast.makeText(mContext, isLiked ? R.string.collection_detail_cancel_like_failed : R.string.collection_detail_like_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFollowChanged(boolean isSuccess, boolean isFavourited) {
        // Same pattern as likes, and on success the change is also posted as a
        // FavouriteChangedEvent carrying the prior state and the collection id for other
        // subscribers.
        if (isSuccess) {
            Toast.makeText(mContext, isFavourited ? R.string.collection_detail_cancel_favourite_success : R.string.collection_detail_favourite_success, Toast.LENGTH_SHORT).show();
            detail.isFavourite = isFavourited ? 0 : 1;
            detail.favouriteNum += isFavourited ? -1 : 1;
            favouriteView.setSelected(!isFavourited);
            favouriteView.setText(detail.favouriteNum > 0 ? String.valueOf(detail.favouriteNum) : getString(R.string.collection_detail_favourite));
            EventBus2.getInstance().post(new FavouriteChangedEvent(isFavourited, collectionId));
        } else {
            Toast.makeText(mContext, isFavourited ? R.string.collection_detail_cancel_favourite_failed : R.string.collection_detail_favourite_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCommentsLoaded(boolean isSuccess, List<CollectionCommentBean> commentList) {
        // Both paths get a has-more flag that is true when the page held at least five items, the
        // page size used by every request: 5 comments means more, 3 means no more, and null means
        // no more.
        if (refreshing) {
            adapter.updateComments(isSuccess, commentList, commentList != null && commentList.size() >= 5);
        } else {
            adapter.appendComments(isSuccess, commentList, commentList != null && commentList.size() >= 5);
        }
    }

    @Override
    public void onCommentSubmitted(boolean isSuccess) {
        if (isSuccess) {
            Toast.makeText(mContext, R.string.collection_detail_comment_success, Toast.LENGTH_SHORT).show();
            // On success the input is closed and cleared, the shown list is emptied, and page 1 is
            // fetched again in replace mode so the list restarts from its first page.
            commentPopup.dismiss();
            commentInput.setText("");
            adapter.updateComments(true, null, false);
            refreshing = true;
            pageIndex = 1;
            ((CollectionDetailPresenterImpl) presenter).loadComments(collectionId, pageIndex, 5);
        } else {
            Toast.makeText(mContext, R.string.collection_detail_comment_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCommentsDeleted(boolean isSuccess, List<Integer> gameIds) {
        if (isSuccess) {
            Toast.makeText(mContext, R.string.collection_detail_delete_game_success, Toast.LENGTH_SHORT).show();
            // Other subscribers get the ids passed back by the presenter, then the whole detail is
            // reloaded so the header and game list reflect the removal.
            EventBus2.getInstance().post(new CollectionChangedEvent(collectionId, gameIds));
            // 重新加载数据
            loadDetail();
        } else {
            Toast.makeText(mContext, R.string.collection_detail_delete_game_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCommentLikeChanged(long ccid, boolean isSuccess, boolean isLiked) {
        if (isSuccess) {
            // Starts at -1 so the first increment gives 0, making index the position within the
            // comment list that notifyCommentChanged receives.
            int index = -1;
            for (CollectionCommentBean comment : adapter.getCommentList()) {
                index++;
                if (comment.ccid == ccid) {
                    comment.isLiked = !isLiked;
                    int number = comment.likeNum;
                    if (isLiked) {
                        number--;
                    } else {
                        number++;
                    }
                    // Clamped at zero: a comment with 0 likes that gets unliked stays at 0 instead
                    // of -1.
                    comment.likeNum = Math.max(0, number);
                    adapter.notifyCommentChanged(index);
                    break;
                }
            }
        }
    }

    @Override
    public void onCommentDeleted(long ccid, boolean isSuccess) {
        if (isSuccess) {
            int index = -1;
            for (CollectionCommentBean commentBean : adapter.getCommentList()) {
                index++;
                if (commentBean.ccid == ccid) {
                    // The return right after the removal ends the for-each before its iterator
                    // moves on over the changed list. When no comment matches, nothing is removed
                    // and no toast is shown.
                    adapter.getCommentList().remove(index);
                    adapter.notifyCommentRemoved(index);
                    Toast.makeText(this, R.string.collection_detail_delete_comment_success, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else {
            Toast.makeText(this, R.string.collection_detail_delete_comment_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void initViews() {
        // The blurred backdrop and the back and options buttons come from the activity layout,
        // while the other header views come from a separately inflated header layout given to the
        // adapter.
        topLayout = findViewById(R.id.layout_top);
        recyclerView = findViewById(R.id.rv_collection);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        backButton = findViewById(R.id.iv_back);
        optionsButton = findViewById(R.id.iv_options);
        // Tags read by singleClick; the header tags follow below and the submit button's tag is
        // set in initCommentPopup.
        backButton.setTag(1);
        optionsButton.setTag(2);
        headerView = LayoutInflater.from(mContext).inflate(R.layout.collection_layout_collection_detail_header, recyclerView, false);
        blurView = findViewById(R.id.iv_blur);
        coverView = headerView.findViewById(R.id.iv_cover);
        nameView = headerView.findViewById(R.id.tv_name);
        portraitView = headerView.findViewById(R.id.iv_portrait);
        nicknameView = headerView.findViewById(R.id.tv_nickname);
        introductionView = headerView.findViewById(R.id.tv_introduction);
        shareView = headerView.findViewById(R.id.tv_share);
        commentCountView = headerView.findViewById(R.id.tv_comment);
        favouriteView = headerView.findViewById(R.id.tv_favourite);
        likeView = headerView.findViewById(R.id.tv_like);
        shareView.setTag(3);
        commentCountView.setTag(4);
        favouriteView.setTag(5);
        likeView.setTag(6);
        adapter = new AdapterCollectionDetail(this, null, null, headerView);
        adapter.setFooterListener(this);
        recyclerView.setAdapter(adapter);
        // Four separate listeners: row tap, long press on a child view, tap on a child view and
        // long press on a row.
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setChildLongClickListener(gameItemChildListener);
        adapter.setOnChildClickListener(childClickListener);
        adapter.setItemLongClickListener(gameItemClickListener);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        optionsButton.setOnClickListener(this);
        shareView.setOnClickListener(this);
        commentCountView.setOnClickListener(this);
        favouriteView.setOnClickListener(this);
        likeView.setOnClickListener(this);
    }

    private void initCommentPopup() {
        // The popup content is inflated once and kept, so the typed text stays between showings
        // until a successful submission clears it.
        View contentView = LayoutInflater.from(this).inflate(R.layout.collection_popup_layout_comment, null);
        submitButton = contentView.findViewById(R.id.btn_submit);
        submitButton.setTag(7);
        submitButton.setOnClickListener(this);
        commentInput = contentView.findViewById(R.id.edt_comment);
        commentInput.setInputType(InputType.TYPE_CLASS_TEXT);
        commentInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }});
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the send action or an Enter key counts; the key event is null for plain
                // editor actions, hence the null check. Text that is blank after trimming is
                // ignored but still consumed by returning true.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!TextUtils.isEmpty(commentInput.getText().toString().trim())) {
                        submitComment();
                        // Closed at once on this path, while the submit button path closes the
                        // popup only when onCommentSubmitted reports success.
                        commentPopup.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        commentPopup = new CommentInputPopup(this, contentView);
        // Needed input-method mode, focusability and adjust-resize let the soft keyboard open for
        // the popup's field and resize the window around it.
        commentPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        commentPopup.setFocusable(true);
        commentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Listens for one action built from the app's package name followed by "88"; onReceive
        // compares against the same string.
        intentFilter.addAction(mContext.getPackageName() + "88");
        mContext.registerReceiver(installReceiver, intentFilter);
    }

    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                // Logs the action and extras of every received intent before any filtering.
                Log.i("nbox_intent", "action:" + intent.getAction() + "    " +
                        "bundles:" + intent.getExtras());
            }
            if (null != intent && TextUtils.equals(intent.getAction(), context.getPackageName() + "88")) {
                Log.d(TAG, "onReceive: 88");
                String installingPackageName = intent.getStringExtra("installingPackageName");
                String uninstallPackageName = intent.getStringExtra("uninstallPackageName");
                boolean needObb = intent.getBooleanExtra("needObb", true);
                // An intent with neither package name is dropped. When an uninstall name is
                // present it wins and isInstalling is false; otherwise the installing name is
                // used. needObb defaults to true when absent. Example: only installingPackageName
                // set passes that package with isInstalling true.
                if (TextUtils.isEmpty(installingPackageName) && TextUtils.isEmpty(uninstallPackageName)) {
                    Log.d(TAG, "onReceive: pkg is empty");
                    return;
                }
                boolean isInstalling = TextUtils.isEmpty(uninstallPackageName);
                String pkg = !isInstalling ? uninstallPackageName : installingPackageName;
                adapter.notifyGameInstalled(pkg, isInstalling, needObb);
            }
        }
    };

    public CollectionDetailPresenterImpl createPresenter() {
        // Supplies the presenter that every call in this class casts to
        // CollectionDetailPresenterImpl.
        return new CollectionDetailPresenterImpl(mContext, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the add-game search screen's request code with RESULT_OK reloads the detail; every
        // result is still passed on to the superclass.
        if (8821 == requestCode && Activity.RESULT_OK == resultCode) {
            loadDetail();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void share() {
        if (sharePopup == null) {
            sharePopup = new SharePopup(this);
        }
        SharePopup.ShareInfo info = new SharePopup.ShareInfo();
        // Built from the loaded detail, which is set whenever the share view is clickable, because
        // its listener is attached only after a successful load.
        info.title = "#游戏单#" + detail.title;
        info.content = "来OurPlay创作游戏单，玩转全球好游戏及好应用~";
        info.imageUrl = detail.cover;
        // The link appends the collection's cid as an id query, e.g. cid 42 gives
        // AppConfig.singleGameUrl followed by "?id=42".
        info.linkUrl = AppConfig.singleGameUrl + "?id=" + detail.cid;
        sharePopup.show(info);
    }

    private void showCommentInput() {
        if (!ClientIdentity.isLoggedIn(this)) {
            Toast.makeText(this, R.string.collection_please_login, Toast.LENGTH_SHORT).show();
        } else if (detail != null) {
            // 跳转到评论区位置
            int commentPosition = adapter.getGameList().size();
            recyclerView.scrollToPosition(commentPosition);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(commentPosition, 0);
            }
            // 显示评论输入框
            commentPopup.showAtBottom(getWindow().getDecorView());
        }
    }

    /**
     * As with collection likes, only an unliked comment is sent, so a tap on an already liked
     * comment does nothing; the result arrives in onCommentLikeChanged.
     */
    private void likeComment(CollectionCommentBean comment) {
        if (!ClientIdentity.isLoggedIn(this)) {
            Toast.makeText(this, R.string.collection_please_login, Toast.LENGTH_SHORT).show();
        } else if (!comment.isLiked) {
            ((CollectionDetailPresenterImpl) presenter).likeComment(comment.ccid, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onZmEvent(CollectionChangedEvent event) {
        // Reloads the detail on any CollectionChangedEvent, whatever collection id the event
        // carries.
        loadDetail();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onZmEvent(DetailUpdatedEvent event) {
        // Applies edits to this collection only: a null event or one for another id is ignored.
        if (event == null) {
            return;
        }
        if (event.collectionId != collectionId) {
            return;
        }
        // 更新UI
        if (!TextUtils.isEmpty(event.cover)) {
            ImageLoader.with(this).load(event.cover)
                    .roundedCorners(12)
                    .placeholder(R.drawable.collection_icon_default)
                    .into(coverView);
            // 模糊封面
            ImageLoader.with(this).load(event.cover)
                    .blur(25)
                    .placeholder(R.drawable.collection_icon_default)
                    .into(blurView);
        }
        nameView.setText(event.title);
        if (!TextUtils.isEmpty(event.introduction)) {
            introductionView.setText(event.introduction);
        } else {
            introductionView.setText(R.string.collection_detail_introduction_empty);
        }
    }

}
