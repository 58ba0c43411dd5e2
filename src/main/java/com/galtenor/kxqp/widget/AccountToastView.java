/*
 * Floating account helper drawn as an application window over the hosting activity, switching
 * between a small draggable icon and an expanded panel that shows stored account, password and
 * email entries. show12 shows an icon with a drawable looked up from the user name, and a tap on
 * it goes to IconClickListener. The panel's collapse controls swap in a second icon whose tap
 * opens the panel again through showExpandView, and the panel steps through the accounts list with
 * showNextAccount. Every layout change goes through showWindow, which re-adds this one view with
 * fresh WindowManager parameters. onTouch drags the window, turns short touches into clicks and
 * snaps the window to the nearer side edge.
 */
package com.galtenor.kxqp.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.background_resident.SmsPermissionUtil;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.ui.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountToastView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * Live list handed out by getAccountInfo; nothing in this class adds to it, so it holds
     * whatever callers put there through that reference.
     */
    private List<AccountInfo> accounts = new ArrayList<>();
    /**
     * Position of the next account showNextAccount will display; wrapping keeps it within
     * 0..size-1, and rebuilding the panel does not reset it, so reopening continues where the
     * cycling stopped.
     */
    private int index = 0;
    /**
     * Bound by showExpandView from the inflated panel; these stay null until the panel has been
     * shown once, and the copy actions read their current text rather than the list.
     */
    private TextView accountText;
    private TextView passwordText;
    private TextView emailText;
    private Context context;
    /**
     * Set only when the context is an Activity; every window operation checks it, so with any
     * other context nothing is ever displayed.
     */
    private Activity activity;
    private static final String TAG = AccountToastView.class.getSimpleName();
    /**
     * 可点击控件的 tag，用于在 onClick 中区分点击来源
     */
    private static final int TAG_ACCOUNT_ICON = 0x1001001;
    /**
     * Collapse is set on both the up control and the user icon in the panel. The account-icon and
     * account-area tags mark the two collapsed icon variants, which lead to the panel and to the
     * listener respectively.
     */
    private static final int TAG_COLLAPSE = 0x1001002;
    private static final int TAG_NEXT_ACCOUNT = 0x1001003;
    private static final int TAG_COPY_ACCOUNT = 0x1001010;
    private static final int TAG_COPY_PASSWORD = 0x1001011;
    private static final int TAG_COPY_EMAIL = 0x1001012;
    private static final int TAG_BLOCK_PHONE = 0x1001013;
    private static final int TAG_ACCOUNT_AREA = 0x1001014;
    /**
     * 屏幕高度
     */
    private int screenHeight;

    public AccountToastView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        // Read once here and later used to place the expanded panel relative to the bottom of the
        // screen.
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        this.context = context;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Receives taps on the user-specific icon; clear sets it to null, and show12 or
     * setIconClickListener replace it.
     */
    private IconClickListener iconClickListener;

    /**
     * The listener is stored first because the icon shown next carries the account-area tag, and a
     * click on that tag only forwards to this listener.
     */
    public void show12(String userName, IconClickListener iconClickListener) {
        this.iconClickListener = iconClickListener;
        showIcon(userName);
    }

    /**
     * Empties the content and drops the listener only while the activity is alive; the window
     * stays registered with the window manager, so a later show call replaces it through
     * showWindow.
     */
    public void clear() {
        if (activity != null && !activity.isFinishing()) {
            iconClickListener = null;
            removeAllViews();
        }
    }

    public List<AccountInfo> getAccountInfo() {
        return accounts;
    }

    /**
     * Collapsed state reached from the panel's collapse controls. The icon's tag makes a tap
     * reopen the panel instead of calling the listener, and the icon is sized 110 by 50 dp both as
     * a child and as the window.
     */
    private void showDefaultIcon() {
        if (activity != null && !activity.isFinishing()) {
            removeAllViews();
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(ResourceUtils.getDrawable(context, ""));
            imageView.setTag(TAG_ACCOUNT_ICON);
            imageView.setOnTouchListener(this);
            imageView.setOnClickListener(this);
            addView(imageView, new LayoutParams(dpToPx(110, context), dpToPx(50, context)));
            WindowManager.LayoutParams layoutParams = createLayoutParams(Gravity.TOP | Gravity.LEFT, dpToPx(110, context), dpToPx(50, context));

            showWindow(this, layoutParams);
            requestLayout();
        }
    }

    /**
     * Same layout as showDefaultIcon, but with a drawable looked up from userName and the
     * account-area tag, so a tap is forwarded to iconClickListener.
     */
    private void showIcon(String userName) {
        if (activity != null && !activity.isFinishing()) {
            removeAllViews();
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(ResourceUtils.getDrawable(context, userName));
            imageView.setTag(TAG_ACCOUNT_AREA);
            imageView.setOnTouchListener(this);
            imageView.setOnClickListener(this);
            addView(imageView, new LayoutParams(dpToPx(110, context), dpToPx(50, context)));
            WindowManager.LayoutParams layoutParams = createLayoutParams(Gravity.TOP | Gravity.LEFT, dpToPx(110, context), dpToPx(50, context));
            showWindow(this, layoutParams);
            requestLayout();
        }
    }

    /**
     * Moves the window by rewriting x and y on the WindowManager parameters this view was added
     * with; the cast holds only after showWindow has attached it, and any failure is printed and
     * ignored.
     */
    private void updatePosition(int x, int y) {
        try {
            if (activity != null) {
                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
                layoutParams.x = x;
                layoutParams.y = y;
                wm.updateViewLayout(this, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the list is empty. Otherwise it inflates the panel, tags each control so
     * onClick can route it, hides the next control when there is only one account, re-adds the
     * window at 360 by 400 dp centred horizontally, and then fills the texts with the current
     * account.
     */
    private void showExpandView() {
        if (accounts.size() <= 0) {
            return;
        }
        int topBottom = dpToPx(220, context);
        removeAllViews();
        View rootView = LayoutInflater.from(context).inflate(
                ResourceUtil2.getLayoutId(context, "layout_account_toast_expand_main_jar"), null);
        // The root gets only the touch listener, so dragging the panel background moves the
        // window, while its buttons keep normal click handling.
        rootView.setOnTouchListener(this);
        accountText = rootView.findViewById(R.id.tv_account);
        passwordText = rootView.findViewById(R.id.tv_pwd);
        emailText = rootView.findViewById(R.id.tv_email);
        TextView tvCopyAccount = rootView.findViewById(R.id.tv_copy_account);
        TextView tvCopyPwd = rootView.findViewById(R.id.tv_copy_password);
        TextView tvCopyEmail = rootView.findViewById(R.id.tv_copy_email);
        TextView tvUP = rootView.findViewById(R.id.tv_up);
        TextView tvNext = rootView.findViewById(R.id.tv_next);
        TextView tvBlock = rootView.findViewById(R.id.tv_block);
        TextView gpAccount = rootView.findViewById(R.id.tv_gp_account);
        ImageView userIcon = rootView.findViewById(R.id.iv_user_icon);
        tvCopyAccount.setTag(TAG_COPY_ACCOUNT);
        tvCopyPwd.setTag(TAG_COPY_PASSWORD);
        tvCopyEmail.setTag(TAG_COPY_EMAIL);
        tvNext.setTag(TAG_NEXT_ACCOUNT);
        tvUP.setTag(TAG_COLLAPSE);
        userIcon.setTag(TAG_COLLAPSE);
        tvBlock.setTag(TAG_BLOCK_PHONE);
        tvBlock.setOnClickListener(this);
        tvCopyAccount.setOnClickListener(this);
        tvCopyPwd.setOnClickListener(this);
        tvCopyEmail.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tvUP.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        if (accounts.size() <= 1){
            tvNext.setVisibility(GONE);
        }
        addView(rootView);
        WindowManager.LayoutParams layoutParams = createLayoutParams(Gravity.TOP | Gravity.CENTER_HORIZONTAL, dpToPx(360, context), dpToPx(400, context));
        // Places the panel's top edge 300 dp above the screen bottom, overriding the 120 dp
        // default; for example, a 2400 px screen at density 3 gives y = 2400 - 900 = 1500.
        layoutParams.y = screenHeight - dpToPx(300, context);
        Log.d(TAG, "showExpandView heightPixelsheightPixels: " + screenHeight + " layoutParams.y: " + layoutParams.y);
        showWindow(this, layoutParams);
        requestLayout();
        //显示当前账号数据
        showNextAccount();
    }

    /**
     * Shows the entry at index, then advances index and wraps it to 0 after the last entry; with
     * three accounts and index 2 it shows the third and resets index to 0. It returns early for an
     * empty list or an index beyond a list that has shrunk. It needs the panel's text views to
     * have been bound by showExpandView.
     */
    public void showNextAccount() {
        if (accounts == null || accounts.size() <= 0 || index > accounts.size() - 1) {
            return;
        }
        AccountInfo ai = accounts.get(index);
        index++;
        accountText.setText(ai.account);
        passwordText.setText(ai.password);
        emailText.setText(ai.email);
        if (index == accounts.size()) {
            index = 0;
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Tags are unboxed as Integer, so every view wired to this listener must carry an Integer
        // tag; an untagged view maps to 0, which matches no case.
        int id = v.getTag() != null ? (int) v.getTag() : 0;
        switch (id) {
            case TAG_ACCOUNT_ICON:
                showExpandView();
                break;
            case TAG_NEXT_ACCOUNT:
                showNextAccount();
                break;
            case TAG_ACCOUNT_AREA:
                if (iconClickListener != null) {
                    iconClickListener.onIconClick(v);
                }
                break;
            // The copy actions read the displayed text, so they copy the account last shown by
            // showNextAccount; any exception, including one from an unbound view or a null
            // activity, is printed and the click is ignored.
            case TAG_COPY_ACCOUNT:
                //复制
                try {
                    String account = accountText.getText().toString();
                    copyToClipboard(account, activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TAG_COPY_PASSWORD:
                //复制
                try {
                    String password = passwordText.getText().toString();
                    copyToClipboard(password, activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TAG_COPY_EMAIL:
                //复制
                try {
                    String email = emailText.getText().toString();
                    copyToClipboard(email, activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TAG_COLLAPSE:
                //隐藏
                showDefaultIcon();
                break;
            case TAG_BLOCK_PHONE:
                // Passes the activity to SmsPermissionUtil and leaves the panel open.
                SmsPermissionUtil.showPermissionDialog(activity);
                break;
        }
    }

    /**
     * Removes this view first, ignoring the failure when it was not yet added, then adds viewToAdd
     * with the new parameters. Each state change therefore replaces the one window instead of
     * stacking another, and every caller passes this.
     */
    private void showWindow(View viewToAdd, WindowManager.LayoutParams params) {
        try {
            if (activity != null) {
                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                try {
                    wm.removeView(this);
                } catch (Exception e) {
                }
                wm.addView(viewToAdd, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the parameters shared by all states. Not focusable keeps keys and input focus with
     * the activity, translucent lets the transparent background show through, and TYPE_APPLICATION
     * ties the window to the activity. y is preset to 120 dp, which showExpandView overrides.
     */
    private WindowManager.LayoutParams createLayoutParams(int gravity, int width, int height) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = gravity;
        layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.y = DensityUtil.dpToPx(context, 120);
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        return layoutParams;
    }

    /**
     * 复制内容到粘贴板
     *
     * @param text    需要复制的内容
     * @param context 上下文
     */
    private void copyToClipboard(String text, Context context) {
        Log.d(TAG, "copy2ClipBoard");
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("Label", text));
            Toast.makeText(context, text + ResourceUtil2.getString(context, "account_toast_had_copied"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 110 dp at density 2.75 is
     * 302.5, which gives 303.
     */
    protected int dpToPx(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 用于记录开始时的坐标位置
     */
    int downRawX = 0;
    int downRawY = 0;
    /**
     * Window origin captured at touch-down; each move sets the position from this origin plus the
     * total pointer travel, instead of adding per-event deltas.
     */
    int windowStartX = 0;
    int windowStartY = 0;

    @Override
    public boolean onTouch(View view, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                // Reads the parameters set by showWindow, so dragging only works once the view is
                // attached.
                windowStartX = ((WindowManager.LayoutParams) getLayoutParams()).x;
                windowStartY = ((WindowManager.LayoutParams) getLayoutParams()).y;
                break;
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getRawX();
                int currentY = (int) event.getRawY();
                // Example: a window at x 0, a finger down at 100 and now at 160 gives x 60.
                int moveToX = windowStartX + currentX - downRawX;
                int moveToY = windowStartY + currentY - downRawY;
                updatePosition(moveToX, moveToY);
                break;
            case MotionEvent.ACTION_UP:
                int upRawX = (int) event.getRawX();
                int upRawY = (int) event.getRawY();
                // Travel under 15 px on both axes counts as a tap. Because onTouch returns true,
                // the view's own click detection never runs, so this performClick is how a tap on
                // a touch-wired view reaches onClick.
                boolean isClick = Math.abs(upRawX - downRawX) < 15 && Math.abs(upRawY - downRawY) < 15;
                if (isClick) {
                    view.performClick();
                }
                // Snapping is posted so it runs after the click handling above, which may already
                // have re-added the window with new parameters, and it keeps the current y. On a
                // 1080 px wide screen the centre is 540: releasing at 700 moves x to 1080 minus
                // the touched view's width, and releasing at 300 moves it to 0.
                post(new Runnable() {
                    @Override
                    public void run() {
                        int center = getResources().getDisplayMetrics().widthPixels / 2;
                        if (upRawX < center) {
                            updatePosition(0, ((WindowManager.LayoutParams) getLayoutParams()).y);
                        } else {
                            updatePosition(getResources().getDisplayMetrics().widthPixels - view.getWidth(), ((WindowManager.LayoutParams) getLayoutParams()).y);
                        }
                    }
                });
                // Resets the start values; the case then falls into the empty default.
                downRawX = downRawY = windowStartX = windowStartY = 0;
            default:
        }
        return true;
    }

    public void setIconClickListener(IconClickListener listener) {
        this.iconClickListener = listener;
    }

    /**
     * Plain holder read by showNextAccount; its fields are public and can still change after the
     * object is added to the list.
     */
    public static class AccountInfo {
        public String account, password, email;
        public int type;

        public AccountInfo(String account, String password, String email, int type) {
            this.account = account;
            this.password = password;
            this.email = email;
            this.type = type;
        }

    }


    /**
     * Gets the tapped icon view when the account-area icon is clicked.
     */
    public interface IconClickListener {
        void onIconClick(View view);
    }
}
