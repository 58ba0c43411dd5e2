/*
 * Shows one comment, its paged replies and a header card for the game the comment belongs to, and
 * lets the user like, reply to, edit, delete or report comments and start or open the game. The
 * start methods pass the comment id and package name as extras, and readIntent copies them into
 * fields. initId builds the reply popup, the header and the adapter, and initAfterPresenter asks
 * the presenter for game info, the comment and the first reply page. The presenter answers through
 * the CommentDetailContract.View callbacks, which fill the header and list. appInfo is the shared
 * download state: the LiveData observer, the install broadcast receiver and onDownloadClick all
 * update it and redraw the button through updateDownloadState.
 */
package com.galtenor.kxqp.ui.comment.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.bitmap.ui.download.SubscribeInterceptor;
import com.galtenor.kxqp.bitmap.ui.download.ThirdPartyInterceptor;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.bitmap.ui.imp.RankingListFragment;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.gs.appstore.AppStoreUtils;
import com.galtenor.kxqp.gs.appstore.common.CommonDialog;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.dialog.CommonDialog3;
import com.galtenor.kxqp.gs.callback3.UiCallback;
import com.galtenor.kxqp.community.adapter.base.OnLoadMoreListener;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainPageConfig;
import com.galtenor.kxqp.gs.ui.gaccount.receive.ProgressLoadingHelper;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.comment.BasicRecyclerAdapter;
import com.galtenor.kxqp.ui.comment.CommentTimeFormatter;
import com.galtenor.kxqp.ui.comment.login.LoginChecker;
import com.galtenor.kxqp.ui.comment.dialog.CommentOptionsDialog;
import com.galtenor.kxqp.community.widgets.dialog.CommentPopupWindow;
import com.galtenor.kxqp.ui.comment.complaint.CommentComplainActivity;
import com.galtenor.kxqp.ui.comment.subscribe.SubmitCommentActivity;
import com.galtenor.kxqp.ui.detail.DownloadProgressButton;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.galtenor.kxqp.ui.detail.RankingDetailViewModel;
import com.galtenor.kxqp.ui.detail.comment.Comment;
import com.galtenor.kxqp.widget.CircleTransform;
import com.galtenor.kxqp.widget.RoundedCornerTransform;
import com.galtenor.kxqp.widget.SimpleRatingBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Acts as the presenter's view and as the reply adapter's load-more listener, so list paging and
 * network answers both come back into this activity.
 */
public class CommentDetailActivity extends DeepBaseActivity implements OnLoadMoreListener, CommentDetailContract.View {
    //-----intent parameters-----//
    /** 评论id */
    private int commentId;
    /** 游戏包名 */
    private String gamePackageName;
    /**
     * Extra keys here must match the ones readIntent reads. The result reaches the fragment's
     * onActivityResult under requestCode and carries RESULT_OK with the comment id only when
     * finishWithResult sees hasChanges set.
     */
    public static void start(Fragment fragment, int requestCode, int commentId, String pkgName, String from, int fromMarket) {
        Intent intent = new Intent(fragment.getContext(), CommentDetailActivity.class);
        intent.putExtra("KEY_COMMENT_ID", commentId);
        intent.putExtra("KEY_PKG_NAME", pkgName);
        intent.putExtra("KEY_FROM", from);
        intent.putExtra("KEY_FROM_MARKET", fromMarket);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Same launch as the fragment overload, but the result goes to the calling activity's
     * onActivityResult.
     */
    public static void start(Activity activity, int requestCode, int commentId, String pkgName, String from, int fromMarket) {
        Intent intent = new Intent(activity, CommentDetailActivity.class);
        intent.putExtra("KEY_COMMENT_ID", commentId);
        intent.putExtra("KEY_PKG_NAME", pkgName);
        intent.putExtra("KEY_FROM", from);
        intent.putExtra("KEY_FROM_MARKET", fromMarket);
        activity.startActivityForResult(intent, requestCode);
    }
    //--------------------------//

    //----pagination parameters----//
    private boolean firstPage = true;
    /**
     * One-based page index sent to queryReplies. onLoadMore raises it before loading, a failed
     * later page lowers it again, and resetPaging puts it back to 1.
     */
    private int pageNumber = 1;
    //---------------------------//

    private Comment comment;
    /**
     * Stays null until onGameInfoLoaded succeeds; bindGameInfo and onDownloadClick return early
     * while it is null.
     */
    private RankingDetailInfo gameInfo;
    /**
     * Download state shown on the header button. bindGameInfo takes it from gameInfo, the observer
     * replaces it with non-null LiveData values, and the receiver and onDownloadClick change its
     * fields in place.
     */
    private GaltenorAppInfo appInfo;
    private CommentReplyAdapter replyAdapter;
    /**
     * Null means a reply goes to the main comment; a tap on a reply row sets it, and
     * ReplyClickListener clears it.
     */
    private Comment.ChildComment replyToComment = null;
    /**
     * readIntent overwrites this with the KEY_FROM extra, which is null when that extra is absent.
     */
    private String fromSource = "other";
    /**
     * readIntent overwrites this default with KEY_FROM_MARKET, whose own default there is 0, not
     * 2.
     */
    private int fromMarket = 2;

    //-----header views-----//
    private View headerView;
    /**
     * This layout and the two below are alternative header states: querying while a game request
     * is running, empty before or after a failed load, detail after a successful one.
     */
    private ViewGroup gameQueryingLayout;
    private ViewGroup gameEmptyLayout;
    private ViewGroup gameDetailLayout;
    private ImageView gameIcon;
    private TextView gameNameView;
    private SimpleRatingBar gameRatingBar;
    private TextView gradeView;
    /**
     * All four of its click callbacks lead to onDownloadClick, which chooses the action from
     * appInfo's download status.
     */
    private DownloadProgressButton downloadButton;
    private TextView sizeView;
    /**
     * After a comment is bound, tapping this area opens the same options dialog as moreView.
     */
    private ViewGroup mainCommentLayout;
    private ImageView portraitView;
    private TextView nameView;
    private ImageView vipView;
    private SimpleRatingBar commentRatingBar;
    private TextView timeView;
    private TextView moreView;
    private TextView contentView;
    private TextView phoneView;
    private TextView likeView;
    private TextView commentCountView;
    /**
     * Shows how many replies are loaded in the adapter, not a server total; see updateReplyCount.
     */
    private TextView replyCountView;
    //--------------------------------//

    //-----input panel views-----//
    private EditText editComment;
    /**
     * Tag 2 routes its click to case 2 of onClick(int).
     */
    private Button submitButton;
    /**
     * Holds the input panel inflated in initInputPanel. Both the main comment's reply button and
     * taps on reply rows show it anchored to the tapped view.
     */
    private CommentPopupWindow replyPopup;
    //-----other views-----//
    private UiCallback emptyStateView;
    private RecyclerView recyclerView;
    private ImageView backButton;
    private TextView titleView;
    /**
     * Created on first use and shared by the header options and reply long-press; each use resets
     * its options and listener before showing.
     */
    private CommentOptionsDialog optionsPopup;
    /**
     * Option order matters: listeners treat index 0 as edit and index 1 as delete.
     */
    private List<String> editOptions;
    private List<String> complainOptions;
    private List<String> deleteOptions;
    /**
     * Format string with a placeholder filled with the name of whoever is being replied to.
     */
    private String replyHint;
    private RankingDetailViewModel viewModel;
    /**
     * Set by any successful reply, delete, edit or like; finishWithResult only sets RESULT_OK when
     * it is true.
     */
    private boolean hasChanges = false;
    /**
     * Keeps appInfo in step with the repository's LiveData for gamePackageName while the activity
     * is resumed.
     */
    private Observer<GaltenorAppInfo> appInfoObserver = new Observer<GaltenorAppInfo>() {
        @Override
        public void onChanged(GaltenorAppInfo galtenorAppInfo) {
            Log.d(TAG, String.format("CommentDetailActivity/onChanged:thread(%s)", Thread.currentThread().getName()));
            // A null value is ignored, so the last known appInfo and button state stay in place.
            if (galtenorAppInfo != null) {
                appInfo = galtenorAppInfo;
                updateDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
            }
        }
    };

    @Override
    public BasePresenter initPresenter() {
        // Supplies the presenter that the later ((CommentDetailPresenter) mPresenter) casts depend
        // on.
        return createPresenter();
    }

    public CommentDetailPresenter createPresenter() {
        return new CommentDetailPresenter(mContext, this);
    }

    /**
     * Registers the install-state receiver, builds the option lists from string resources and gets
     * the ViewModel. The receiver is unregistered in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter=new IntentFilter();
        // The action is the app's package name plus a fixed suffix, the same string the receiver
        // compares against in onReceive.
        filter.addAction(mContext.getPackageName() + VersionManager.ACTION_INSTALL_STATE_SUFFIX);
        mContext.registerReceiver(downloadReceiver, filter);
        // Anonymous ArrayList subclasses filled in instance initializers; only their order and
        // contents are used.
        editOptions = new ArrayList<String>() {
            {
                add(getString(R.string.comment_option_edit));
                add(getString(R.string.comment_option_delete));
            }
        };
        complainOptions = new ArrayList<String>() {
            {
                add(getString(R.string.comment_option_complain));
            }
        };
        deleteOptions = new ArrayList<String>() {
            {
                add(getString(R.string.comment_option_delete));
            }
        };
        // ViewModelProviders keeps one RankingDetailViewModel per activity across configuration
        // changes. The repository is set on every create so it is present before onResume calls
        // getAppInfo.
        viewModel = ViewModelProviders.of(this).get(RankingDetailViewModel.class);
        viewModel.setRepository(AppRepository.getInstance(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removeObserver in onPause, so appInfo only follows the LiveData while the
        // screen is in front.
        viewModel.getAppInfo(gamePackageName).observe(this,  appInfoObserver);
    }

    @Override
        protected void onDestroy() {
            super.onDestroy();
            // Must match the registerReceiver call in onCreate; unregistering a receiver that is
            // not registered throws IllegalArgumentException.
            mContext.unregisterReceiver(downloadReceiver);
        }

    @Override
    protected void onPause() {
        super.onPause();
        // Calls getAppInfo with the same package as onResume so that the observer added there is
        // the one removed.
        viewModel.getAppInfo(gamePackageName).removeObserver(appInfoObserver);
    }

    /**
     * Handles install and uninstall broadcasts for the game in the header. Either extra can name
     * the package, and a non-empty uninstall name wins when both are set. Only events for
     * appInfo's own package change anything.
     */
    private BroadcastReceiver downloadReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.i("nbox_intent","action:"+intent.getAction()+"    bundles:"+intent.getExtras());
                String action = intent.getAction();
                // Broadcasts that arrive before game info has loaded are dropped, since there is
                // no appInfo to update.
                if (null != appInfo && TextUtils.equals(action, context.getPackageName() + VersionManager.ACTION_INSTALL_STATE_SUFFIX)) {
                    Log.d(TAG, "onReceive: " + VersionManager.ACTION_INSTALL_STATE_SUFFIX);
                    String installingResult = intent.getStringExtra("installingPackageName");
                    String uninstallPackageName = intent.getStringExtra("uninstallPackageName");
                    // With neither package extra there is nothing to match, so the event is
                    // ignored.
                    if (TextUtils.isEmpty(installingResult) && StringUtils.isEmpty(uninstallPackageName)) {
                        Log.d(TAG,"onReceive: pkg is empty");
                        return;
                    }
                    // For example, installingPackageName="a.b" with no uninstall extra gives
                    // isInstall true and pkg "a.b". If both extras are set, the uninstall name is
                    // used.
                    boolean isInstall = StringUtils.isEmpty(uninstallPackageName);
                    String pkg = isInstall? installingResult: uninstallPackageName;
                    if (appInfo.getAppPackageName().equals(pkg)) {
                        if (isInstall) {
                            // Copies status, path, game type and progress from the locally stored
                            // record for the installed package. Nothing happens if no record is
                            // found.
                            GaltenorAppInfo info = InitialData.getInstance(mContext).findAppInfo(-1, 0, installingResult);
                            Log.d(TAG,"onReceive: " + info);
                            if (null != info) {
                                appInfo.setDownloadStatus(info.getDownloadStatus());
                                appInfo.setPath(info.getPath());
                                appInfo.setGameType(info.getGameType());
                                appInfo.setDownloadProgress(info.getDownloadProgress());
                                // Both flags start true and are only cleared when the needObb
                                // extra is true or missing, so needObb=false never forces the
                                // status below.
                                boolean mainExist = true;
                                boolean patchStatus = true;
                                if (intent.getBooleanExtra("needObb", true)) {
                                    if (TextUtils.isEmpty(info.getMainObb())) {
                                        mainExist = false;
                                    }
                                    if (TextUtils.isEmpty(info.getPatchObb())) {
                                        patchStatus = false;
                                    }
                                }
                                // Worked case: needObb missing, getMainObb and getPatchObb both
                                // empty, so both flags become false and the status is forced to 5.
                                // If only one is empty, the copied status stays.
                                if (!mainExist && !patchStatus) {
                                    appInfo.setDownloadStatus(5);
                                }
                                LogUtil.d(TAG, "5--progress = " + appInfo.getDownloadProgress() + " statename = "
                                        + RankingItem.getStateName(mContext, appInfo) + " status = " + appInfo.getDownloadStatus());
                                updateDownloadState(appInfo.getDownloadProgress(),appInfo.getDownloadStatus());
                            }
                        } else {
                            // An uninstall resets progress and status to 0 and the game type to
                            // "7", and the button is redrawn from those values.
                            appInfo.setDownloadProgress(0);
                            appInfo.setDownloadStatus(0);
                            appInfo.setGameType("7");
                            LogUtil.d(TAG, "6--progress = " + appInfo.getDownloadProgress() + " statename = "
                                    + RankingItem.getStateName(mContext, appInfo) + " status = " + appInfo.getDownloadStatus());
                            updateDownloadState(appInfo.getDownloadProgress(),appInfo.getDownloadStatus());
                        }
                    }
                }
            }
        }

    };
    /**
     * Redraws the button from progress, status and appInfo's state name and isBuy. When progress
     * is 0 it also copies the obb and patch fields from the first InitialData entry with the same
     * package name, and stops at that match.
     */
    private void updateDownloadState(int progress, int status) {
        // The progress is passed to the button as a float; the state label comes from RankingItem
        // for the current appInfo.
        downloadButton.setProgressState(1.0f * progress, RankingItem.getStateName(mContext, appInfo), status, appInfo.isBuy);
        if (progress == 0) {
            List<GaltenorAppInfo> list = InitialData.getInstance(getApplicationContext()).getAppInfos();
            for (GaltenorAppInfo info : list) {
                if (info.getAppPackageName().equals(appInfo.getAppPackageName())) {
                    appInfo.setMainObb(info.getMainObb());
                    appInfo.setPatch(info.getPatch());
                    appInfo.setPatchObb(info.getPatchObb());
                    return;
                }
            }
        }
    }

    @Override
    public String getLayoutName() {
        // Name of the layout this activity uses for its content.
        return "activity_comment_detail";
    }

    /**
     * Order matters. readIntent runs first so the ids are set before any query. recyclerView is
     * found before initHeader because the header is inflated with it as the layout parent.
     * headerView must exist before the adapter is built around it. Tag 1 on the back button maps
     * to case 1 of onClick(int).
     */
    @Override
    protected void initId() {
        readIntent();
        initInputPanel();
        backButton = (ImageView) findIdAndSetTag("iv_back", 1);
        titleView = (TextView) findId("tv_title");
        recyclerView = (RecyclerView) findId("rv_comment");
        backButton.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        titleView.setText(R.string.comment_detail_submit_title);
        initHeader();
        // The adapter starts with no data and the header as its first row, so reply data index i
        // sits at adapter position i + 1.
        replyAdapter = new CommentReplyAdapter(mContext, null, headerView);
        replyAdapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(replyAdapter);
        // The helper attaches to the RecyclerView's parent; its retry button calls loadReplies
        // with the current pageNumber.
        emptyStateView = new ProgressLoadingHelper(mContext);
        emptyStateView.attachView((ViewGroup) recyclerView.getParent(), recyclerView);
        emptyStateView.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                loadReplies();
            }
        });
        replyHint = getString(R.string.comment_detail_submit_hint);
        replyAdapter.setOnChildClickListener(childLikeClickListener);
        replyAdapter.setOnItemClickListener(itemClickListener);
        replyAdapter.setOnItemLongClickListener(itemLongClickListener);
    }

    /**
     * A missing comment id (default -1) or package name only shows a toast; the screen keeps
     * loading with those values.
     */
    private void readIntent() {
        if (getIntent() != null) {
            commentId = getIntent().getIntExtra("KEY_COMMENT_ID", -1);
            if(commentId < 0) {
                Toast.makeText(mContext, R.string.comment_detail_comment_not_exist, Toast.LENGTH_SHORT).show();
            }
            gamePackageName = getIntent().getStringExtra("KEY_PKG_NAME");
            if(TextUtils.isEmpty(gamePackageName)) {
                Toast.makeText(mContext, R.string.comment_detail_game_not_exist, Toast.LENGTH_SHORT).show();
            }
            fromSource = getIntent().getStringExtra("KEY_FROM");
            // The default here is 0, unlike the field's initial 2.
            fromMarket = getIntent().getIntExtra("KEY_FROM_MARKET", 0);
        }
    }

    /**
     * Builds the reply popup from its own layout, which is inflated without a parent, and sets the
     * send and submit handlers.
     */
    private void initInputPanel() {
        View popupLayout = LayoutInflater.from(this).inflate(R.layout.popup_layout_comment, null);
        submitButton = popupLayout.findViewById(R.id.btn_submit);
        submitButton.setTag(2);
        submitButton.setOnClickListener(this);
        editComment = popupLayout.findViewById(R.id.edt_comment);
        editComment.setInputType(InputType.TYPE_CLASS_TEXT);
        editComment.setImeOptions(EditorInfo.IME_ACTION_SEND);
        editComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = true;
                // Accepts the IME send action or an Enter key; event is checked for null because
                // IME actions can arrive without a KeyEvent.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Text that is blank after trimming is ignored but the key is still consumed.
                    // The submit button path goes to submitReply, which only rejects a fully empty
                    // string.
                    if (!TextUtils.isEmpty(editComment.getText().toString().trim())) {
                        submitReply();
                        // The popup closes as soon as the request is sent; onReplySubmitted
                        // dismisses it again on success and clears the text.
                        replyPopup.dismiss();
                    }
                } else {
                    result = false;
                }
                return result;
            }
        });
        // Focusable with INPUT_METHOD_NEEDED so the soft keyboard opens for the text field, and
        // ADJUST_RESIZE keeps the panel above it.
        replyPopup = new CommentPopupWindow(this, popupLayout);
        replyPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        replyPopup.setFocusable(true);
        replyPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Inflates the header with recyclerView as parent for layout params but does not attach it;
     * the adapter adds it as its first row.
     */
    private View initHeader() {
        headerView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_detail_header, recyclerView, false);
        bindHeaderViews();
        bindCommentViews();
        bindReplyCountView();
        return headerView;
    }

    /**
     * Caches the game card views and starts in the empty state until a game query begins.
     */
    private void bindHeaderViews() {
        gameDetailLayout = headerView.findViewById(R.id.layout_game_detail);
        gameQueryingLayout = headerView.findViewById(R.id.layout_game_querying);
        gameEmptyLayout = headerView.findViewById(R.id.layout_game_empty);
        gameIcon = headerView.findViewById(R.id.iv_game_icon);
        gameNameView= headerView.findViewById(R.id.tv_game_name);
        gameRatingBar = headerView.findViewById(R.id.rating_bar_game);
        gradeView = headerView.findViewById(R.id.tv_grade);
        downloadButton = headerView.findViewById(R.id.btn_download);
        sizeView = headerView.findViewById(R.id.tv_size);
        gameQueryingLayout.setVisibility(View.GONE);
        gameEmptyLayout.setVisibility(View.VISIBLE);
        gameDetailLayout.setVisibility(View.GONE);
    }

    /**
     * Fills the game card once gameInfo is set and routes every download-button callback to
     * onDownloadClick, which acts on the current status. The score is xs_score when positive,
     * otherwise gp_score. The grade text doubles it, so a score of 4.5 shows "9.0".
     */
    private void bindGameInfo() {
        if(gameInfo == null) {
            return;
        }
        downloadButton.setEnablePause(true);
        downloadButton.setOnDownLoadClickListener(new DownloadProgressButton.OnDownLoadClickListener() {
            @Override
            public void clickDownload() {
                onDownloadClick();
            }

            @Override
            public void clickPause() {
                onDownloadClick();
            }

            @Override
            public void clickResume() {
                onDownloadClick();
            }

            @Override
            public void clickFinish() {
                onDownloadClick();
            }
        });
        // After a successful bind, tapping the empty layout queries the game again.
        gameEmptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                loadGameInfo();
            }
        });
        // Replaces any appInfo the observer set earlier with the one carried in gameInfo, then
        // draws the button from it.
        appInfo = gameInfo.getAppInfo();
        updateDownloadState(appInfo.getDownloadProgress(), appInfo.getDownloadStatus());
        gameQueryingLayout.setVisibility(View.GONE);
        gameEmptyLayout.setVisibility(View.GONE);
        gameDetailLayout.setVisibility(View.VISIBLE);

        // Uses the application context, so the Glide request is not tied to this activity's
        // lifecycle. The icon is center-cropped with rounded corners and falls back to
        // default_icon.
        Glide.with(mContext.getApplicationContext()).load(gameInfo.getIcon())
                .transform(
                        new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new RoundedCornerTransform(mContext, 12)
                )
                .error(R.drawable.default_icon)
                .placeholder(R.drawable.default_icon)
                .into(gameIcon);

        gameNameView.setText(gameInfo.getName());
        float score;
        if (gameInfo.getXs_score() > 0) {
            score = gameInfo.getXs_score();
        } else {
            score = gameInfo.getGp_score();
        }
        gameRatingBar.setStarSize(15, 1);
        gameRatingBar.setDrawBorderEnabled(false);
        gameRatingBar.setStarsSeparation(10, 1);
        gameRatingBar.setRating(score);
        gradeView.setText(String.valueOf(score * 2));
        sizeView.setText(gameInfo.getApksize());

        // A value of 0 shows the button and size; any other value leaves them as the layout sets
        // them.
        if (gameInfo.downloadButtonVisible == 0) {
            downloadButton.setVisibility(View.VISIBLE);
            sizeView.setVisibility(View.VISIBLE);
        }
    }

    private void bindCommentViews() {
        mainCommentLayout = headerView.findViewById(R.id.layout_main_comment);
        portraitView = headerView.findViewById(R.id.iv_portrait);
        nameView = headerView.findViewById(R.id.tv_name);
        vipView = headerView.findViewById(R.id.iv_vip);
        commentRatingBar = headerView.findViewById(R.id.rating_bar);
        timeView = headerView.findViewById(R.id.tv_time);
        moreView = headerView.findViewById(R.id.tv_more);
        contentView = headerView.findViewById(R.id.tv_content);
        phoneView = headerView.findViewById(R.id.tv_phone);
        likeView = headerView.findViewById(R.id.tv_like);
        commentCountView = headerView.findViewById(R.id.tv_comment);
    }

    private void bindReplyCountView() {
        replyCountView = headerView.findViewById(R.id.tv_reply_count);
    }

    /**
     * Counts replies loaded in the adapter and shows an empty string for none. After two full
     * pages of 5 it shows "10".
     */
    private void updateReplyCount() {
        replyCountView.setText(replyAdapter.getData() == null || replyAdapter.getData().size() == 0 ? "" : String.valueOf(replyAdapter.getData().size()));
    }

    /**
     * Runs once a presenter exists, because each load below casts mPresenter. Game info is only
     * queried when a package name was given and nothing is loaded yet.
     */
    @Override
    protected void initAfterPresenter() {
        if (gameInfo == null && !TextUtils.isEmpty(gamePackageName)) {
            loadGameInfo();
        }
        loadComment();
        loadReplies();

    }


    /**
     * Case 1 is the tag set on the back button in initId and case 2 the tag on the submit button.
     * Back goes through finishWithResult so any change is reported.
     */
    @Override public void onClick(int which) {
        switch (which) {
            case 1:
                finishWithResult(false);
                break;
            case 2:
                submitReply();
                break;
        }
    }

    @Override
    public void showLoading() {
        // Only the first page uses the full overlay, so paging in more replies does not cover the
        // list.
        if(firstPage) {
            emptyStateView.showToast("加载中...");
        }
    }

    /**
     * Asks for the next page. If that page fails, onRepliesLoaded lowers pageNumber again, so the
     * next load-more asks for the same page.
     */
    @Override
    public void onLoadMore() {
        firstPage = false;
        pageNumber++;
        loadReplies();
    }

    /**
     * A failed or empty answer keeps the previous comment and header.
     */
    @Override
    public void onCommentLoaded(Comment result, boolean success) {
        if(success && result != null) {
            comment = result;
            bindComment();
        }
    }

    /**
     * With a null comment the header is cleared and its like, more and reply listeners removed;
     * onActivityResult uses this while an edited comment is fetched again. Otherwise it fills
     * every field from the comment, parsing its string numbers with NumberUtil.
     */
    private void bindComment() {
        if(comment == null) {
            portraitView.setImageResource(AvatarManager.getDefaultAvatarRes());
            nameView.setText("");
            vipView.setSelected(false);
            commentRatingBar.setRating(0);
            timeView.setText("");
            moreView.setOnClickListener(null);
            contentView.setText("");
            phoneView.setVisibility(View.GONE);
            likeView.setOnClickListener(null);
            commentCountView.setOnClickListener(null);
        } else {
            mainCommentLayout.setOnClickListener(new OptionsClickListener(comment));

            String avatar;
            String name;
            // For the signed-in user's own comment, the avatar and nickname come from local
            // profile data instead of the comment's copy, so the header shows the user's current
            // profile.
            if(TextUtils.equals(comment.rid, UserInfoHelper.getInstance().getUserId(mContext))) {
                avatar = UserInfoHelper.getInstance().getAvatar(mContext);
                name = UserInfoHelper.getInstance().getNickName(mContext);
            } else {
                avatar = comment.headerUrl;
                name = comment.nickName;
            }
            Glide.with(this).load(avatar)
                    .placeholder(AvatarManager.getDefaultAvatarRes())
                    .error(AvatarManager.getDefaultAvatarRes())
                    .transform(
                            new CircleTransform(mContext)
                    ).into(portraitView);
            nameView.setText(TextUtils.isEmpty(name) ?
                    getString(R.string.comment_unknown_user) : name);
            vipView.setVisibility(NumberUtil.parseInt(comment.isVip)> 0 ? View.VISIBLE : View.GONE);
            timeView.setText(CommentTimeFormatter.formatTimeAgo(mContext, NumberUtil.parseLong(comment.time)));
            moreView.setOnClickListener(new OptionsClickListener(comment));
            contentView.setText(comment.content);
            phoneView.setVisibility(TextUtils.isEmpty(comment.device) ? View.GONE : View.VISIBLE);
            phoneView.setText(comment.device);
            int like = NumberUtil.parseInt(comment.likeNum);
            // Zero likes shows the like label, and a negative count is clamped by Math.max; -1
            // shows "0".
            likeView.setText(like == 0 ? getString(R.string.comment_item_like) : String.valueOf(Math.max(0, like)));
            // Only an isLiked value of 1 marks the view as selected, matching the test in
            // LikeClickListener.
            likeView.setSelected(NumberUtil.parseInt(comment.isLiked)==1);
            likeView.setOnClickListener(new LikeClickListener(comment));
            commentCountView.setOnClickListener(new ReplyClickListener());
            commentRatingBar.setStarSize(12, 1);
            commentRatingBar.setDrawBorderEnabled(false);
            commentRatingBar.setStarsSeparation(10, 1);
            commentRatingBar.setRating(NumberUtil.parseFloat(comment.grade));
        }
    }

    /**
     * A page of fewer than 5 replies, the page size loadReplies asks for, ends load-more. For
     * example, a first page of 3 replies calls loadMoreEnd and a later page of 5 calls
     * loadMoreComplete. The first page replaces the adapter data; later pages are appended.
     */
    @Override
    public void onRepliesLoaded(List<Comment.ChildComment> replies, boolean success) {
        if(success) {
            if(firstPage) {
                emptyStateView.onSuccess();
                replyAdapter.setData(replies);
                if(ListUtil.isEmpty(replies) || replies.size() < 5) {
                    replyAdapter.loadMoreEnd();
                }
            } else {
                replyAdapter.addData(replies);
                if(ListUtil.isEmpty(replies) || replies.size() < 5) {
                    replyAdapter.loadMoreEnd();
                } else {
                    replyAdapter.loadMoreComplete();
                }
            }
            // Runs after every successful page so the count matches what the adapter holds.
            updateReplyCount();
        } else {
            // A failed first page shows the full error view, whose retry button calls loadReplies.
            // A failed later page steps pageNumber back, so a retry asks for it again, marks
            // load-more as failed and keeps the replies already shown.
            if(firstPage) {
                emptyStateView.showError(getString(R.string.recommend_nodata_try));
            } else {
                pageNumber--;
                replyAdapter.loadMoreFail();
            }
        }
    }

    /**
     * The result arrives in onCommentLoaded.
     */
    private void loadComment() {
        ((CommentDetailPresenter)mPresenter).queryComment(commentId);
    }

    /**
     * Does not clear the adapter; the next first-page answer replaces its data through setData.
     */
    private void resetPaging() {
        firstPage = true;
        pageNumber = 1;
    }
    /**
     * Page size 5 must match the size threshold in onRepliesLoaded that ends paging.
     */
    private void loadReplies() {
        ((CommentDetailPresenter)mPresenter).queryReplies(commentId, pageNumber, 5);
    }

    /**
     * Shows the querying state straight after sending the request; onGameInfoLoaded switches to
     * detail or empty.
     */
    private void loadGameInfo() {
        ((CommentDetailPresenter)mPresenter).queryGameInfo(gamePackageName);
        showGameLoading();
    }

    private void showGameLoading() {
        gameQueryingLayout.setVisibility(View.VISIBLE);
        gameEmptyLayout.setVisibility(View.GONE);
        gameDetailLayout.setVisibility(View.GONE);
    }

    /**
     * On success stores the info and binds it, so the download button is wired only after this; on
     * failure it falls back to the empty layout.
     */
    @Override
    public void onGameInfoLoaded(RankingDetailInfo info, boolean success) {
        if(success && info != null) {
            gameQueryingLayout.setVisibility(View.GONE);
            gameEmptyLayout.setVisibility(View.GONE);
            gameDetailLayout.setVisibility(View.VISIBLE);
            gameInfo = info;
            bindGameInfo();
        } else {
            gameQueryingLayout.setVisibility(View.GONE);
            gameEmptyLayout.setVisibility(View.VISIBLE);
            gameDetailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Needs the main comment to be loaded. replyToComment picks between replying to the comment
     * itself and to one of its replies. The popup stays open until onReplySubmitted succeeds.
     */
    private void submitReply() {
        if(comment == null) {
            return;
        }
        if(TextUtils.isEmpty(editComment.getText().toString())) {
            Toast.makeText(mContext, R.string.comment_detail_input_content, Toast.LENGTH_SHORT).show();
            return;
        }
        if(replyToComment == null) {
            ((CommentDetailPresenter)mPresenter).replyComment(comment, editComment.getText().toString());
        } else {
            ((CommentDetailPresenter)mPresenter).replyChildComment(comment, replyToComment, editComment.getText().toString());
        }
    }

    /**
     * On success clears the input, marks the screen changed and reloads from page 1 so the new
     * reply is shown in server order. On failure the text stays for another try.
     */
    @Override
    public void onReplySubmitted(Comment.ChildComment reply, boolean success) {
        if(success) {
            Toast.makeText(mContext, R.string.comment_detail_reply_success, Toast.LENGTH_SHORT).show();
            replyPopup.dismiss();
            editComment.setText("");
            hasChanges = true;
            resetPaging();
            loadReplies();
        } else {
            Toast.makeText(mContext, R.string.comment_detail_reply_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A deleted main comment leaves nothing to show, so the screen closes; hasChanges is set first
     * so the caller gets RESULT_OK.
     */
    @Override
    public void onCommentDeleted(boolean success) {
        if(success) {
            Toast.makeText(mContext, R.string.comment_delete_success, Toast.LENGTH_SHORT).show();
            hasChanges = true;
            finishWithResult(true);
        } else {
            Toast.makeText(mContext, R.string.comment_delete_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the list and restarts paging from page 1, so the first-page loader shows while
     * replies reload.
     */
    @Override
    public void onReplyDeleted(boolean success, Comment.ChildComment reply) {
        if(success) {
            Toast.makeText(mContext, R.string.comment_delete_success, Toast.LENGTH_SHORT).show();
            hasChanges = true;
            replyAdapter.clearData();
            resetPaging();
            loadReplies();
        } else {
            Toast.makeText(mContext, R.string.comment_delete_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back is handled here so the result is set before finishing instead of using the default back
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Toggles a reply's like locally right after sending the request, without waiting for the
     * answer. Example: isLike "1" and likeNum "3" sends like=false and stores "0" and "2".
     * position is a data index, while the adapter row is one further down.
     */
    BasicRecyclerAdapter.ChildClickListener childLikeClickListener = new BasicRecyclerAdapter.ChildClickListener() {
        @Override
        public void onChildClick(int position, View view) {
            if (view.getId() == R.id.tv_like) {
                Comment.ChildComment child = (Comment.ChildComment) replyAdapter.getData().get(position);
                // Here any value above 0 counts as liked, while the main comment's listener needs
                // exactly 1.
                boolean liked = NumberUtil.parseInt(child.isLike) > 0;
                int like = NumberUtil.parseInt(child.likeNum);
                like = like + (liked ? -1 : 1);
                ((CommentDetailPresenter)mPresenter).likeReply(child, !liked);
                child.isLike = liked ? "0" : "1";
                child.likeNum = String.valueOf(like);
                // the adapter's first row is the header
                replyAdapter.notifyItemChanged(position + 1);
            }
        }
    };
    /**
     * position is an adapter position that counts the header, hence position - 1 for the data
     * index. The popup hint names the reply's author, and the next submit goes to this reply.
     */
    ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, Object data, int position) {
            Comment.ChildComment child = (Comment.ChildComment) replyAdapter.getData().get(position - 1);
            editComment.setHint(String.format(replyHint, child.fromName));
            replyToComment = child;
            replyPopup.show(view);
        }
    };
    /**
     * Long-press on a reply: the user's own reply offers delete, which runs only after a login
     * check; anyone else's reply offers a complaint screen. Index 0 is the only option in either
     * list.
     */
    ItemClickListener itemLongClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, Object data, int position) {
            if(optionsPopup == null) {
                optionsPopup = new CommentOptionsDialog(CommentDetailActivity.this);
            }
            final Comment.ChildComment child = (Comment.ChildComment) replyAdapter.getData().get(position - 1);
            if(TextUtils.equals(child.fromId, UserInfoHelper.getInstance().getUserId(mContext))) {
                optionsPopup.setOptions(deleteOptions, new CommentOptionsDialog.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(int position) {
                        if(position == 0) {
                            LoginChecker.runAfterLogin(mContext, new Runnable() {
                                @Override
                                public void run() {
                                    ((CommentDetailPresenter)mPresenter).deleteReply(child);
                                }
                            });
                        }
                    }
                });
            } else {
                optionsPopup.setOptions(complainOptions, new CommentOptionsDialog.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(int position) {
                        if(position == 0) {
                            CommentComplainActivity.start(CommentDetailActivity.this, child);
                        }
                    }
                });
            }
            optionsPopup.show(findViewById(android.R.id.content));
        }
    };
    /**
     * Holds the comment it was bound with. Its author gets edit and delete, anyone else gets
     * complain. Edit opens SubmitCommentActivity with request code 9889, which onActivityResult
     * handles.
     */
    class OptionsClickListener implements View.OnClickListener {
        private Comment comment;
        public OptionsClickListener(Comment comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if(optionsPopup == null) {
                optionsPopup = new CommentOptionsDialog(CommentDetailActivity.this);
            }
            if(TextUtils.equals(comment.rid, UserInfoHelper.getInstance().getUserId(mContext))) {
                optionsPopup.setOptions(editOptions, new CommentOptionsDialog.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(int position) {
                        if(position == 0) {
                            SubmitCommentActivity.startEditFromActivity(CommentDetailActivity.this, 9889, gameInfo, comment);
                        } else if(position == 1) {
                            LoginChecker.runAfterLogin(mContext, new Runnable() {
                                @Override
                                public void run() {
                                    ((CommentDetailPresenter)mPresenter).deleteComment(OptionsClickListener.this.comment);
                                }
                            });
                        }
                    }
                });
            } else {
                optionsPopup.setOptions(complainOptions, new CommentOptionsDialog.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(int position) {
                        if(position == 0) {
                            CommentComplainActivity.start(CommentDetailActivity.this, comment);
                        }
                    }
                });
            }
            optionsPopup.show(findViewById(android.R.id.content));
        }
    }

    /**
     * Toggles the main comment's like locally after sending the request and redraws the tapped
     * view. Example: likeNum "1", isLiked "1" gives 0 likes, so the view shows the like label and
     * is deselected. hasChanges is set so the caller learns of it.
     */
    class LikeClickListener implements View.OnClickListener {
        private Comment comment;

        public LikeClickListener(Comment comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if(comment != null) {
                boolean liked = NumberUtil.parseInt(comment.isLiked) == 1;
                int like = NumberUtil.parseInt(comment.likeNum);
                like = like + (liked ? -1 : 1);
                ((CommentDetailPresenter) mPresenter).likeComment(comment, !liked);
                comment.isLiked = liked ? "0" : "1";
                comment.likeNum = String.valueOf(like);
                if (like > 0) {
                    ((TextView) v).setText(comment.likeNum);
                } else {
                    ((TextView) v).setText(R.string.comment_item_like);
                }
                v.setSelected(!liked);
                hasChanges = true;
            }
        }
    }

    /**
     * Reads the activity's current comment field, so it always replies to whatever comment is
     * bound now.
     */
    class ReplyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if(comment != null) {
                editComment.setHint(String.format(replyHint, comment.nickName));
                // Clearing this makes submitReply call replyComment instead of replyChildComment.
                replyToComment = null;
                replyPopup.show(v);
            }
        }
    }

    /**
     * RESULT_OK with the comment id is set only when hasChanges is true; otherwise no result is
     * set before finish.
     */
    private void finishWithResult(boolean forceRefresh) {
        if(hasChanges) {
            Intent result = new Intent();
            result.putExtra("id", commentId);
            setResult(Activity.RESULT_OK, result);
        }
        finish();
    }


    /**
     * 9889 is the edit request started from OptionsClickListener. The header is blanked, the
     * comment queried again, and hasChanges set so the caller refreshes too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 9889 && resultCode == Activity.RESULT_OK) {
            comment = null;
            bindComment();
            ((CommentDetailPresenter)mPresenter).queryComment(commentId);
            hasChanges = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Acts on appInfo's download status; statuses without a case do nothing. Status 0 reports the
     * click, then runs SubscribeInterceptor, which is handed ThirdPartyInterceptor, whose final
     * callback prepares the download and redraws. Statuses 5 and 8 open the game unless an update
     * is needed.
     */
    private void onDownloadClick() {
        if (null == gameInfo || null == appInfo) {
            return;
        }
        int status = appInfo.getDownloadStatus();
        switch (status) {
            case 0:
                StatisticsManager2.getInstance().reportDownloadClick(mContext, appInfo.getAppPackageName(), fromSource, fromMarket);
                Runnable installTaskCompleteCallback = new Runnable() {
                    @Override
                    public void run() {
                        AppController.prepareDownload(mContext, appInfo, fromSource, fromMarket);
                        LogUtil.d(TAG, "progress = " + appInfo.getDownloadProgress() + " statename = "
                                + RankingItem.getStateName(mContext, appInfo) + " status = " + appInfo.getDownloadStatus());
                        updateDownloadState(appInfo.getDownloadProgress(),appInfo.getDownloadStatus());
                    }
                };
                ThirdPartyInterceptor installTask = new ThirdPartyInterceptor(mContext, appInfo, installTaskCompleteCallback);
                SubscribeInterceptor checkTask = new SubscribeInterceptor(mContext, appInfo, installTask);
                checkTask.run();
                break;
            case 1:
                // With game type "7", status 1 only shows a toast; otherwise the game opens
                // through launchGame with status 1.
                if ("7".equals(appInfo.getGameType())) {
                    Toast.makeText(mContext,
                            ResourceHelper.getString(mContext, "installing_now"), Toast.LENGTH_SHORT).show();
                } else {
                    launchGame(mContext, 1, appInfo);
                }
                break;
            case 2:
                launchGame(mContext, 4, appInfo);
                break;
            case 4:
                launchGame(mContext, 3, appInfo);
                break;
            case 5:
            case 8:
                if (!appInfo.needUpdate && !AppUpdateChecker.isApkUpdateNeeded(mContext, appInfo.getAppPackageName())) {
                    launchGame(mContext, 1, appInfo);
                } else {
                    // When an update exists and the type is not "1", the user is sent to Google
                    // Play. Otherwise status is set to 0 and the method calls itself, which takes
                    // the case 0 download path and cannot loop because the status is no longer 5
                    // or 8.
                    boolean hasUpdate = hasUpdate();
                    if (hasUpdate && !TextUtils.equals("1", appInfo.getGameType())) {
                        GooglePlayInterceptor.jumpToGooglePlaySimple(mContext, appInfo, GSUtil.hasAppToKill(mContext));
                    } else {
                        appInfo.downloadStatus = 0;
                        onDownloadClick();
                    }
                }
                break;
            case 9:
                // Unlike case 0, prepares the download directly without the click report or
                // interceptors.
                AppController.prepareDownload(mContext, appInfo, fromSource, fromMarket);
                LogUtil.d(TAG, "progress = " + appInfo.getDownloadProgress() + " statename = "
                        + RankingItem.getStateName(mContext, appInfo) + " status = " + appInfo.getDownloadStatus());
                updateDownloadState(appInfo.getDownloadProgress(),appInfo.getDownloadStatus());
                break;
            case 11:
                Toast.makeText(mContext,
                        ResourceHelper.getString(mContext, "generating_obb"), Toast.LENGTH_SHORT).show();
                break;
            case 12:
                Toast.makeText(mContext,
                        ResourceHelper.getString(mContext, "generating_obb_error"), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Looks up the first entry in the stored update list with appInfo's package. It returns true
     * only when that entry's getOnline() is 3, and false when the entry has another value or no
     * entry matches.
     */
    private boolean hasUpdate() {
        JSONArray updateJSONArray = ResponseData.getUpdateData(mContext);
        List<GaltenorAppInfo> updateList = RankingItem.pareseRankingItems(mContext, updateJSONArray, true);
        boolean hasUpdate = true;
        for (GaltenorAppInfo galtenorAppInfo : updateList) {
            if (galtenorAppInfo.appPackageName.equals(appInfo.appPackageName)) {
                if (galtenorAppInfo.getOnline() != 3) {
                    hasUpdate = false;
                }
                return hasUpdate;
            }
        }
        return false;
    }

    /**
     * Status 1 always returns inside the first block. If GMS is available and the app needs it, a
     * notice dialog opens. Otherwise the launch tab is selected by broadcast, MainActivity starts
     * with launch=true and the game is handed to operateTouristGame. The field this.appInfo is
     * used; every call shown passes that same object.
     */
    public void launchGame(Context context, int status, GaltenorAppInfo appInfo) {
        if (status == 1) {
            boolean enableGms = GSUtil.checkGms(context, false);
            if (enableGms && appInfo.gms) {
                Message message = new Message();
                message.what = 4;
                showDialog(context, message);
                return;
            } else {
                Intent switchTab = new Intent(mContext.getPackageName() + ".action.switch.fragment");
                switchTab.putExtra("index", MainPageConfig.getLaunchTabIndex());
                mContext.sendBroadcast(switchTab);
                Intent mainIntent=new Intent(mContext, MainActivity.class);
                mainIntent.putExtra("launch", true);
                mContext.startActivity(mainIntent);
                RankingListFragment.operateTouristGame(mContext, status, this.appInfo);
                return;
            }
        }
        if (AppStoreUtils.isAppStore(context) && status == 1) {
            new CommonDialog()
                    .setTitle(ResourceHelper.getString(mContext, "title"))
                    .setMessage(ResourceHelper.getString(mContext, "go_launch_tab"))
                    .setPositiveText(ResourceHelper.getString(mContext, "confirm"))
                    .setNegativeText(ResourceHelper.getString(mContext, "cancel"))
                    .setCallback(new CommonDialog.Callback() {
                        @Override
                        public void onPositive(Dialog dialog) {
                            Intent intent = new Intent(mContext.getPackageName() + ".action.switch.fragment");
                            intent.putExtra("index", MainPageConfig.getLaunchTabIndex());
                            mContext.sendBroadcast(intent);
                            Intent mainIntent=new Intent(mContext, MainActivity.class);
                            mContext.startActivity(mainIntent);
                        }
                        @Override
                        public void onNegative(Dialog dialog) {
                            dialog.dismiss();
                        }
                    }).show(((FragmentActivity)mContext).getSupportFragmentManager(), "CommonDialog");
        } else {
            // Other statuses go straight to operateTouristGame with the same status value.
            RankingListFragment.operateTouristGame(mContext, status, this.appInfo);
        }
    }

    /**
     * Builds the notice dialog for msg.what. Only code 4 sets content and a second button; any
     * other code gets an empty message and one confirm button. Choosing the positive button closes
     * this screen and returns to MainActivity on the launch tab.
     */
    public void showDialog(final Context context, Message msg) {
        int what = msg.what;
        String content = "";
        CommonDialog3 dialog = null;

        String sureText = getString(R.string.dialog_sure);
        String dialogTitle = getString(R.string.legal_alert_dialog_title);
        dialog = new CommonDialog3(context, R.style.theme_dialog_no_title2, "account_dialog");
        String toLookText = null;
        if (what == 4) {
            content = getString(R.string.ranking_detail_environment_toast);
            sureText = getString(R.string.i_know);
            toLookText = getString(R.string.to_look);
        }

        dialog.setButtonListener(new BaseDialog.DialogCallback() {

            @Override
            public void onPositive(int type, Message message, int index) {
                finish();
                Intent intent = new Intent(mContext.getPackageName() + ".action.switch.fragment");
                intent.putExtra("index", MainPageConfig.getLaunchTabIndex());
                mContext.sendBroadcast(intent);
                Intent mainIntent=new Intent(mContext, MainActivity.class);
                mContext.startActivity(mainIntent);
            }

            @Override
            public void onNegative(int type, Message message, int index) {
            }
        });


        if (!dialog.isShowing()) {
            // Shows the dialog first and then fills in type, message, text, title and buttons.
            dialog.show();
            dialog.setDialogType(what);
            dialog.setMessageData(msg);
            dialog.setContentText(content);
            dialog.setTitleText(dialogTitle);
            if (what == 4) {
                dialog.setButtons(true, toLookText, sureText);
            } else {
                dialog.setButtons(true, sureText, null);
            }
        }
    }
}
