/*
 * A fragment that shows a verified user their invite code and a shareable QR-code poster, and
 * shows a login prompt to users who are not verified. Presenter callbacks deliver the invite code,
 * the invite message and a generated QR bitmap, and each one posts a message to messageHandler,
 * which updates the views. The invite message starts loading the poster logo and requesting the QR
 * code. The flags qrImageReady and posterLogoReady gate the poster: only when both are true is the
 * layout enabled and drawn into a Bitmap, which is cached as a view tag. The mode field switches
 * between the code and poster views, and it decides whether a share sends text or an image.
 */
package com.galtenor.kxqp.gs.ui.make_money;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageCallback;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.widgets.AvatarView;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.InviteCardBean;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.dialog.MakeMoneySharePopup;
import com.galtenor.kxqp.gs.dialog.ShareLinkDialog;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.make_money.model.InviteMsg;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarStore;
import com.galtenor.kxqp.gs.ui.nyactivitys.NewYearHelper;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.ui.share.core.param.BaseShareParam;
import com.galtenor.kxqp.gs.ui.share.core.param.BigImageShareParam;
import com.galtenor.kxqp.gs.ui.share.core.param.ShareImage;
import com.galtenor.kxqp.gs.ui.share.core.param.TextShareParam;
import com.galtenor.kxqp.gs.ui.share.core.param.WebPageShareParam;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.quick.sdk.passport.domain.DomainFetcher;

import io.github.prototypez.service.account.request.LoginRequest;

import java.io.File;

public class MakeMoneyFragmentV2 extends BaseLazyFragment implements MakeMoneySharePopup.OnShareItemClickListener {

    private static final String TAG = "MakeMoneyFragmentV2";
    /**
     * Values stored as view tags by bindClickTag; singleClick reads the tag back to choose the
     * action.
     */
    private static final int TAG_SWITCH_INVITE_QR = 4;
    private static final int TAG_VIEW_BENEFITS = 5;
    private static final int TAG_SHARE = 6;
    private static final int TAG_LOGIN = 10;

    /**
     * MODE_INVITE shows the code panel and copy-and-share text; MODE_QR shows the poster and
     * shares it as an image.
     */
    private static final int MODE_INVITE = 0;
    private static final int MODE_QR = 1;

    /**
     * Message codes for messageHandler; the callbacks post these instead of touching views
     * directly, so view updates run on the handler's looper thread.
     */
    private static final int MSG_SHOW_INVITE_CODE = 0;
    private static final int MSG_SHOW_INVITE_INFO = 1;
    private static final int MSG_SHOW_QR_CODE = 3;
    private static final int MSG_SHOW_QR_TIPS = 9;

    /**
     * Share data used by doShare and requestQrCode: a default is built in initDefaultInviteCard,
     * the receive_app broadcast may replace it, and the invite message overwrites its apk and page
     * links.
     */
    private InviteCardBean inviteCard;
    private InviteMsg inviteMsg;
    /**
     * Set from the first extra parameter of qrCallback, so it stays null until a QR code has been
     * generated; the share-to-link item passes it to ShareLinkDialog.
     */
    private String qrLink;// 二维码对应的分享链接
    private int mode = MODE_INVITE;
    /**
     * Null until MSG_SHOW_INVITE_CODE arrives; the copy button and text sharing both check it for
     * emptiness.
     */
    private String inviteCode;

    private View scrollView;
    private TextView tipsTv;
    private View loginLayout;
    private Button loginButton;
    private AvatarView avatarView;
    private View inviteCodeDetail;
    private TextView inviteCodeTv;
    private View copyButton;
    private RelativeLayout qrPosterLayout;
    private ImageView qrCodeIv;
    private ImageView realQrImage;
    private TextView posterTv;
    private TextView ruleContentTv;
    private Button oneKeyShareButton;
    private TextView switchTv;

    /**
     * Poster readiness flags, set by the QR bitmap and the logo load respectively and cleared only
     * by resetQrState; onVisible skips network requests once either is true.
     */
    boolean qrImageReady = false;
    boolean posterLogoReady = false;

    /**
     * Created with the constructor's thread looper, which the fragment is normally built on, so
     * every view change in the cases below runs there.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SHOW_INVITE_CODE:
                    inviteCode = (String) msg.obj;
                    inviteCodeTv.setText(inviteCode);
                    // copyButton starts disabled in setupView and is only enabled once a code has
                    // been shown.
                    copyButton.setEnabled(true);
                    break;
                case MSG_SHOW_INVITE_INFO:
                    inviteMsg = (InviteMsg) msg.obj;
                    // The card is updated before showInviteInfo because that method ends in
                    // requestQrCode, which passes inviteCard to the presenter.
                    updateInviteCardFromMsg();
                    showInviteInfo();
                    break;
                case MSG_SHOW_QR_CODE:
                    Bitmap bmp = (Bitmap) msg.obj;
                    // A null bitmap is ignored, so qrImageReady stays false and the poster stays
                    // disabled.
                    if (realQrImage != null && bmp != null) {
                        qrImageReady = true;
                        realQrImage.setImageBitmap(bmp);
                        showQrWhenReady();
                    }
                    break;
                case MSG_SHOW_QR_TIPS:
                    String creatingTip = ResourceUtil2.getString(getContext(), "make_money_code_creating");
                    tipsTv.setText(creatingTip);
                    tipsTv.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    private View.OnClickListener posterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // Returns the cached poster or captures it; it is null while either readiness flag is
            // false, and then the current tips text (such as the "creating" tip) is shown as a
            // toast instead.
            Bitmap bmp = getQrBitmap();
            if (bmp == null) {
                ToastUtil.showToast(context, tipsTv.getText().toString());
                return;
            }

            ZoomImageDialog zoomImageDialog = new ZoomImageDialog(activity, bmp, MakeMoneyFragmentV2.this, true);
            zoomImageDialog.show();
        }
    };

    private View.OnClickListener copyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // Nothing happens before the code arrives; the clip holds the full formatted share
            // message, not just the bare code.
            if (!StringUtils.isEmpty(inviteCode)) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("invite_code", buildShareMessage(inviteCode)));
                Toast.makeText(context, ResourceUtil2.getString(getContext(), "make_money_has_copy_code"), Toast.LENGTH_SHORT).show();
            }
        }
    };


    private BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Actions are prefixed with the package name so they match the filter built in
            // onCreate.
            if (TextUtils.equals(action, context.getPackageName() + ".action.receive_app")) {
                // getSerializableExtra yields null when the extra is absent, in which case
                // onItemClick and doShare both stop early.
                inviteCard = (InviteCardBean) intent.getSerializableExtra("app");
            } else if (TextUtils.equals(action, context.getPackageName() + ".user_login_in")) {
                LogUtil2.d(TAG, "");
                // After login, onVisible re-checks verification and requests the code and message,
                // then refreshMode re-renders the texts for the current mode.
                onVisible();
                refreshMode();
            } else if (TextUtils.equals(action, context.getPackageName() + ".user_login_out")) {
                // On logout the view returns to invite mode and the cached poster and flags are
                // cleared, so the next login rebuilds the poster from scratch.
                refreshLoginState();
                resetQrState();
            } else if ("update_user_info".equals(action)) {
                String image = intent.getStringExtra("user_image");
                loadAvatar(image);
            }
        }
    };

    /**
     * 推荐卡片信息
     */
    private final ActionCallback<InviteMsg> inviteMsgCallback = new ActionCallback<InviteMsg>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onResult(InviteMsg inviteMsg, Object... params) {
            // Messages without an image URL are dropped, so for them showInviteInfo never runs and
            // no QR code is requested.
            if (inviteMsg != null && !StringUtils.isEmpty(inviteMsg.img)) {
                Message msg = messageHandler.obtainMessage(MSG_SHOW_INVITE_INFO);
                msg.obj = inviteMsg;
                messageHandler.sendMessage(msg);
            }
        }

        @Override
        public void onError(String msg) {

        }

        @Override
        public void onFinish() {

        }
    };

    /**
     * 我的邀请码
     */
    private final ActionCallback<String> inviteCodeCallback = new ActionCallback<String>() {
        @Override
        public void onStart() {
            // Posting the "creating" tip at request start keeps it on screen until showQrWhenReady
            // hides it.
            Message msg = messageHandler.obtainMessage(MSG_SHOW_QR_TIPS);
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onResult(String code, Object... params) {
            Message msg = messageHandler.obtainMessage(MSG_SHOW_INVITE_CODE);
            msg.obj = code;
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onError(String msg) {

        }

        @Override
        public void onFinish() {

        }
    };

    //生成的Bitmap回调
    private ActionCallback<Bitmap> qrCallback = new ActionCallback<Bitmap>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResult(Bitmap obj, Object... params) {
            // The first extra parameter carries the link the QR image encodes; it is stored before
            // the bitmap is posted so the link dialog can use it.
            LogUtil2.d(TAG, " create onSuccess link:" + params[0]);
            qrLink = params[0].toString();
            Bitmap bitmap = obj;
            android.os.Message msg = new android.os.Message();
            msg.what = MSG_SHOW_QR_CODE;
            msg.obj = bitmap;
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onError(String msg) {

        }

        @Override
        public void onFinish() {

        }
    };

    @Override
    public BasePresenter createPresenter() {
        return createMakeMoneyPresenter();
    }

    @Override
    protected void setupView() {
        scrollView = findViewById2(R.id.scroll_view_invite_card);
        tipsTv = (TextView) findViewById2(R.id.tv_tips);
        loginLayout = findViewById2(R.id.layout_login_in);
        loginButton = (Button) findViewById2(R.id.btn_login);
        bindClickTag(loginButton, TAG_LOGIN);
        View benefitsButton = findViewById2(R.id.btn_view_my_benefits);
        bindClickTag(benefitsButton, TAG_VIEW_BENEFITS);
        avatarView = (AvatarView) findViewById2(R.id.v_avatar);
        inviteCodeDetail = findViewById2(R.id.rl_invite_code_detail);
        copyButton = findViewById2(R.id.copy_btn);
        // The button stays disabled until MSG_SHOW_INVITE_CODE supplies a code.
        copyButton.setEnabled(false);
        copyButton.setOnClickListener(copyClickListener);
        inviteCodeTv = (TextView) findViewById2(R.id.invite_code_tv);

        qrPosterLayout = (RelativeLayout) findViewById2(R.id.qr_poster_layout);
        // The poster is not clickable until both the QR image and the logo are ready;
        // showQrWhenReady enables it.
        qrPosterLayout.setEnabled(false);
        qrPosterLayout.setOnClickListener(posterClickListener);
        qrCodeIv = (ImageView) findViewById2(R.id.qr_code_iv);
        realQrImage = (ImageView) findViewById2(R.id.real_qr_iv);
        posterTv = (TextView) findViewById2(R.id.poster_tv);
        ruleContentTv = (TextView) findViewById2(R.id.rule_content_tv);
        oneKeyShareButton = (Button) findViewById2(R.id.btn_one_key_share);
        bindClickTag(oneKeyShareButton, TAG_SHARE);
        switchTv = (TextView) findViewById2(R.id.switch_invite_or_qr_code_tv);
        bindClickTag(switchTv, TAG_SWITCH_INVITE_QR);
        if (ThemeColors.isNewStoreTheme(context)) {
            loginButton.setBackground(SwipeResourceUtil.getDrawable(context, "btn_corner_green_solid_new_store"));
        }

        // Guarantees a non-null inviteCard before any callback or share runs, then renders the
        // views for the starting mode.
        initDefaultInviteCard();
        refreshMode();
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed;
        // each value only updates the avatar frame.
        AvatarStore.getInstance(context).getAvatar().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                String avatar = (String) o;
                onAvatarChanged(avatar);
            }
        });
    }

    /**
     * 显示邀请信息
     */
    private void showInviteInfo() {
        // Handler messages can arrive after the activity has started finishing, so view work is
        // skipped then.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (inviteMsg == null) {
            return;
        }
        // The logo is loaded only once: the load is skipped when it has already finished or a
        // poster bitmap is already cached.
        if (!posterLogoReady && getQrBitmap() == null) {
            if (inviteMsg.img != null && !"".equals(inviteMsg.img)) {
                ImageLoader.with(context)
                        .load(inviteMsg.img)
                        .placeholder(R.drawable.app_storedefault_icon)
                        .load(new ImageCallback() {
                            @Override
                            public boolean onResourceReady(Object resource) {
                                return onDrawableReady((Drawable) resource);
                            }

                            @Override
                            public boolean onException(Exception e) {
                                // A failed logo load still sets posterLogoReady, so the poster can
                                // be enabled without the logo.
                                posterLogoReady = true;
                                showQrWhenReady();
                                return false;
                            }

                            public boolean onDrawableReady(Drawable d) {
                                posterLogoReady = true;
                                showQrWhenReady();
                                return false;
                            }
                        })
                        .into(qrCodeIv);
            }
        }
        // When day is empty, the poster text keeps the visibility it has in the layout.
        if (!TextUtils.isEmpty(inviteMsg.day)) {
            posterTv.setVisibility(View.VISIBLE);
            String posterTip = context.getResources().getString(R.string.make_money_share_qr_title);
            String formatTip = String.format(posterTip,inviteMsg.day);
            posterTv.setText(formatTip);
        }

        // Runs on every invite message; requestQrCode itself returns early when a poster bitmap
        // already exists.
        requestQrCode();
    }

    private void showQrWhenReady() {
        // Both sources must be ready; whichever finishes last makes this call succeed, hiding the
        // tip and enabling the poster.
        if (posterLogoReady && qrImageReady) {
            tipsTv.setVisibility(View.GONE);
            qrPosterLayout.setEnabled(true);
        }
    }

    /**
     * Draws the poster layout into a bitmap and stores it as a tag keyed by the layout's own id,
     * so getQrBitmap reuses it without redrawing; it returns null until both flags are true.
     */
    private Bitmap captureQrPoster() {
        if (posterLogoReady && qrImageReady) {
            tipsTv.setVisibility(View.GONE);
            qrPosterLayout.setEnabled(true);
            Bitmap bitmap = drawViewToBitmap(qrPosterLayout);
            if(bitmap!=null){
                qrPosterLayout.setTag(qrPosterLayout.getId(),bitmap);
            }
            return bitmap;
        }
        return null;
    }

    /**
     * 绑定tag，点击事件
     */
    void bindClickTag(View view, int tag) {
        if (view != null) {
            view.setTag(tag);
            view.setOnClickListener(this);
        }
    }

    /**
     * Loads the share-message template and formats it with the invite code, after an optional
     * rewrite with the domain from DomainFetcher when that returns a non-empty value.
     */
    private String buildShareMessage(String code) {
        String message = ResourceUtil2.getString(getContext(), "make_money_share_message");
        DomainFetcher fetcher = DomainFetcher.getFetcher("");
        if (fetcher != null) {
            String domain = fetcher.getDomain();
            if (!TextUtils.isEmpty(domain) && !TextUtils.equals("", domain)) {
                message = message.replaceAll("", domain);
            }
        }
        return String.format(message, code);
    }

    /**
     * Flips between the two modes and re-renders; the QR data requests are not affected.
     */
    private void toggleMode() {
        if (mode == MODE_QR) {
            mode = MODE_INVITE;
        } else {
            mode = MODE_QR;
        }
        refreshMode();
    }

    private void refreshMode() {
        boolean showInvite = mode == MODE_INVITE;
        // The invite panel becomes INVISIBLE and keeps its space, while the poster uses GONE and
        // takes none.
        inviteCodeDetail.setVisibility(showInvite ? View.VISIBLE : View.INVISIBLE);
        qrPosterLayout.setVisibility(showInvite ? View.GONE : View.VISIBLE);
        switchTv.setText(showInvite ? R.string.to_qr_code_pic : R.string.check_invite_code);
        oneKeyShareButton.setText(showInvite ? R.string.copy_and_share : R.string.one_key_share);
        // The rule text has a separate pair of strings when both the new-year feature and the
        // new-year channel checks pass.
        if(NewYearHelper.isNewYearEnabled(context)&&NewYearHelper.isNewYearChannel(context)){
            ruleContentTv.setText(showInvite ? R.string.make_money_rule_v2_new_year : R.string.make_money_by_share_QR_code_rule_new_year);
        }else {
            ruleContentTv.setText(showInvite ? R.string.make_money_rule_v2 : R.string.make_money_by_share_QR_code_rule);
        }

        // An empty image makes loadAvatar fall back to the avatar stored in preferences.
        String image = "";
        loadAvatar(image);
    }

    /**
     * 将View转换为Bitmap
     */
    private Bitmap drawViewToBitmap(View view) {
        view.clearFocus();
        view.setPressed(false);
        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);

        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);

        // A cache built earlier with a non-zero background colour is discarded so that
        // buildDrawingCache rebuilds it with the new background.
        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBmp = view.getDrawingCache();
        if (cacheBmp == null) {
            return null;
        }
        // The cache is copied because destroyDrawingCache on the next line frees the cached
        // bitmap.
        Bitmap bmp = Bitmap.createBitmap(cacheBmp);
        view.destroyDrawingCache();
        // The view's original caching flag and background colour are restored after the copy.
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);
        return bmp;
    }

    /**
     * Reads the encrypted avatar from the USERINFO preferences, opened with MODE_MULTI_PROCESS on
     * API 11 and above, and applies it only when it is non-empty.
     */
    private void loadAvatar(String image) {
        String avatar = "";
        if (StringUtils.isEmpty(image)) {
            SharedPreferences preferences = context.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            avatar = UserInfoHelper.getInstance().getDecryptedStringWithDefault(preferences, SpKeys.USER_AVATAR, "");
        } else {
            SharedPreferences preferences = context.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            avatar = UserInfoHelper.getInstance().getDecryptedStringWithDefault(preferences, SpKeys.USER_AVATAR, "");
        }
        if (avatar != null && !"".equals(avatar))
            avatarView.setAvatar(avatar);

    }

    /**
     * Clears both flags, the cached poster bitmap and the poster's clickability, so the next
     * onVisible requests the code and message again.
     */
    private void resetQrState() {
        qrImageReady = false;
        posterLogoReady = false;
        qrPosterLayout.setTag(qrPosterLayout.getId(), null);
        qrPosterLayout.setEnabled(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_make_money_v2;
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // The base class's rootView and visible fields guard against running before the view
        // exists or while hidden.
        if (rootView == null || !visible) {
            return;
        }
        //判断是否登录了账号
        if (UserInfoHelper.getInstance().isRealNameVerified(context)) {
            loginLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            // Requests run only while neither readiness flag is set, so returning to the page does
            // not refetch a poster that is built or half built.
            if (presenter != null && !posterLogoReady && !qrImageReady) {
                ((MakeMoneyContract.Presenter) presenter).requestInviteCode(inviteCodeCallback);
                ((MakeMoneyContract.Presenter) presenter).requestInviteMsg(inviteMsgCallback);
            }
        } else {
            loginLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }

    private void onAvatarChanged(String avatar) {
        avatarView.setAvatarFrame(avatar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here with RECEIVER_NOT_EXPORTED, so apps other than this one
        // cannot deliver to it, and it is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(context.getPackageName() + ".action.receive_app");
        intentFilter.addAction(context.getPackageName() + ".user_login_in");
        intentFilter.addAction(context.getPackageName() + ".user_login_out");
        ContextCompat.registerReceiver(context, userReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void showShareDialog() {
        // The popup is anchored to the activity's content view, and its item clicks come back
        // through onItemClick.
        MakeMoneySharePopup popup = new MakeMoneySharePopup(activity, R.layout.make_money_share_v2);
        popup.setItemClickListener(this);
        popup.showAtAnchor(activity.findViewById(android.R.id.content));
    }

    /**
     * Applies the same verified/unverified visibility as onVisible without requesting data, then
     * forces invite mode.
     */
    private void refreshLoginState() {
        if (UserInfoHelper.getInstance().isRealNameVerified(context)) {
            loginLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);

        }
        mode = MODE_INVITE;
        refreshMode();
    }

    /**
     * 请求二维码
     */
    private void requestQrCode() {
        Bitmap qrBitmap = getQrBitmap();
        if (qrBitmap != null) {
            return;
        }
        ((MakeMoneyContract.Presenter) presenter).createQrCode(inviteCard, inviteMsg, qrCallback);
    }

    /**
     * Builds default share data only when no card is set yet, so a card from the receive_app
     * broadcast is never replaced.
     */
    private void initDefaultInviteCard() {
        if (inviteCard == null) {
            inviteCard = new InviteCardBean();
            inviteCard.setPhpLink(ServerUrls.cdnHost + "ggshare/index.html");
            inviteCard.setSummary(ResourceUtil2.getString(getContext(), "make_money_summary"));
            inviteCard.setApk(ServerUrls.srcHost + "distribute/123/981fc085d3384f1c935753def0b86859.apk?xspaceapkshare%2Frid%3D3098005%2Fver%3D515%2Ftype%3D2%2Ffromuqid%3D%2Ffromaid%3Dee822b7764a8fc32");
            inviteCard.setPackName("com.mibelor.gspace");
            inviteCard.setAppLogo("http://cdn.vendor.example/ggspace/share/gspace.png");
            inviteCard.setAppName("OurPlay");
        }
    }

    /**
     * Only non-empty apk and page links from the message overwrite the card; other fields keep
     * their defaults.
     */
    private void updateInviteCardFromMsg() {
        if (inviteCard == null) {
            initDefaultInviteCard();
        }
        if (inviteMsg == null) {
            return;
        }
        if (!StringUtils.isEmpty(inviteMsg.apk)) {
            inviteCard.setApk(inviteMsg.apk);
        }
        if (!StringUtils.isEmpty(inviteMsg.php)) {
            inviteCard.setPhpLink(inviteMsg.php);
        }
    }

    public MakeMoneyContract.Presenter createMakeMoneyPresenter() {
        return new MakeMoneyPresenter(context);
    }

    @Override
    public void singleClick(View v) {
        // The tag set by bindClickTag is converted back to an int to pick the action.
        switch (Integer.valueOf(v.getTag().toString())) {
            case TAG_LOGIN:
                LoginRequest.Builder builder = new LoginRequest.Builder(context)
                        .setLoginFrom(20);
                RouterServices.accountRouter.invokeLogin(builder.build());
                break;
            case TAG_VIEW_BENEFITS:
                VipUtil.startActivity(context, BenefitsActivity.class);
                break;
            case TAG_SWITCH_INVITE_QR:
                switchInviteOrQr();
                break;
            case TAG_SHARE:
                showShareDialog();
                break;
        }
    }

    private void switchInviteOrQr() {
        toggleMode();
        // When switching to the QR view before both parts are ready, the "creating" tip is shown
        // so the blank poster area is explained.
        if (mode == MODE_QR && (!qrImageReady || !posterLogoReady)) {
            tipsTv.setText(ResourceUtil2.getString(getContext(), "make_money_code_creating"));
            tipsTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks network and card first, then for each share type checks that the target app's package
     * is installed before sharing, and otherwise shows a not-installed toast.
     */
    @Override
    public void onItemClick(View view, int shareType) {
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_share_no_info"));
            return;
        }
        if (inviteCard == null) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "have_no_invited_app"));
            return;
        }
        MakeMoneyContract.Presenter sharePresenter = (MakeMoneyContract.Presenter) presenter;
        switch (shareType) {
            case 1:// QQ
                if (sharePresenter.isAppInstalled("com.tencent.mobileqq") || sharePresenter.isAppInstalled("")) {
                    shareToQq();
                } else {
                    ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_not_install_qq"));
                }
                break;
            case 2: {// QQ空间
                if (sharePresenter.isAppInstalled("com.tencent.mobileqq") || sharePresenter.isAppInstalled("")) {
                    shareToQzone();
                } else {
                    ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_not_install_qq"));
                }
            }
            break;
            case 3: {// 微信
                if (sharePresenter.isAppInstalled("com.tencent.mm")) {
                    shareTo(SocializeMedia.WEIXIN);
                } else {
                    ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_not_install_wechat"));
                }
            }
            break;

            case 5: {// 朋友圈
                if (sharePresenter.isAppInstalled("com.tencent.mm")) {
                    shareTo(SocializeMedia.WEIXIN_MONMENT);
                } else {
                    ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_not_install_wechat"));
                }
            }
            break;
            case 4:// 微博
                if (sharePresenter.isAppInstalled("com.sina.weibo")) {
                    shareToSina();
                } else {
                    ToastUtil.showToast(context, ResourceUtil2.getString(context, "share_sdk_not_install_wb"));
                }
                break;
                case 6:// to link
                ShareLinkDialog dialog = new ShareLinkDialog(context, qrLink);
                dialog.show();
                break;
        }
    }

    private void shareToQzone() {
        doShare(SocializeMedia.QZONE);
    }

    /**
     * The cached tag is returned first; otherwise captureQrPoster is tried, which yields null
     * until both readiness flags are true.
     */
    public Bitmap getQrBitmap() {
        Object tag = qrPosterLayout.getTag(qrPosterLayout.getId());
        if(tag instanceof Bitmap){
            return (Bitmap) tag;
        }
        Bitmap bitmap = captureQrPoster();
        if(bitmap==null){
            return null;
        }
        return (Bitmap) bitmap;
    }

    private void shareTo(SocializeMedia media) {
        doShare(media);
    }

    private void shareToQq() {
        doShare(SocializeMedia.QQ);
    }

    private void shareToSina() {
        doShare(SocializeMedia.SINA);
    }

    /**
     * In invite mode it shares the formatted text message, and it needs the code to have loaded.
     * In QR mode it saves the poster to a cache file and shares it as an image.
     * SocializeMedia.SINA gets a web-page parameter with a title, and every other medium gets a
     * big-image parameter.
     */
    private void doShare(SocializeMedia media) {
        FragmentActivity activity = getActivity();
        InviteCardBean card = inviteCard;
        if (activity == null || card == null) {
            return;
        }

        String summary = card.getSummary();
        BaseShareParam shareParam;
        if (mode == MODE_INVITE) {
            if (TextUtils.isEmpty(inviteCode)) {
                Toast.makeText(context, R.string.loading_invite_code, Toast.LENGTH_SHORT).show();
                return;
            }
            shareParam = new TextShareParam(summary, buildShareMessage(inviteCode));
        } else {
            Bitmap qrBitmap = getQrBitmap();
            // A missing bitmap or an empty saved path both lead to the "image loading" toast and
            // no share.
            String bitmapFile = qrBitmap != null ? ApkImageHelper.saveBitmapToCache(qrBitmap) : null;
            if (TextUtils.isEmpty(bitmapFile)) {
                Toast.makeText(context, R.string.share_image_loading, Toast.LENGTH_SHORT).show();
                return;
            }
            ShareImage shareImage = new ShareImage();
            shareImage.setLocalFile(new File(bitmapFile));
            String qrUrl = card.getQRCodeUrl();
            if (media == SocializeMedia.SINA) {
                String title = context.getString(R.string.vip_share_title);
                shareParam = new WebPageShareParam(summary, title, qrUrl);
                ((WebPageShareParam) shareParam).setThumb(shareImage);
            } else {
                shareParam = new BigImageShareParam(summary, summary, qrUrl);
                ((BigImageShareParam) shareParam).setThumb(shareImage);
            }
        }
        ShareHelper helper = ShareHelper.instance(activity);
        helper.from(2);
        helper.shareMediaTo(media, shareParam);
    }

    @Override
    public void onDestroy() {
        // Releases the presenter and unregisters the receiver registered in onCreate, keeping the
        // two paired over the fragment's lifetime.
        super.onDestroy();
        ((MakeMoneyContract.Presenter) presenter).release();
        context.unregisterReceiver(userReceiver);
    }
}
