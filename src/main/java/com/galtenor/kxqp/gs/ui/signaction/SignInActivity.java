/*
 * Shows a five-day sign-in streak. loadData asks the presenter for sign-in info, and each view
 * callback posts its work with runOnUiThread, so the presenter may call back from any thread. A
 * success with signDays above zero shows the streak views, marks days 1 to signDays as signed in
 * both the images and the date colors, and animates the latest signed day. Depending on the status
 * fields, it also posts a reward dialog that opens once the animation ends. Clicks are routed by
 * integer tags set in bindViews. The latest result is kept in signInInfo, which the click
 * handlers, the animation and the dialogs all read.
 */
package com.galtenor.kxqp.gs.ui.signaction;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.ui.make_money.BenefitsActivity;
import com.galtenor.kxqp.gs.ui.make_money.MakeMoneyActivity;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.task.base.SteepBaseActivity;

/**
 * The presenter returned by createPresenter calls back into this view through the contract methods
 * below.
 */
public class SignInActivity extends SteepBaseActivity implements SignInContract.SignInView {

    /**
     * Created in initLoadingDialog. The show and dismiss helpers use only this field and check it
     * for null.
     */
    private LoadingDialog loadingDialog;

    //rl_day
    private RelativeLayout signDayLayout;//已签到天数的布局

    private TextView signDayTv;//已签到天数

    private LinearLayout signDayLl;//已签到天数的布局

    //sign_yes_1_iv 第一天签到选中图片
    private ImageView signYes1Iv;

    //sign_no_1_iv
    private ImageView signNo1Iv;

    //sign_yes_2_iv
    private ImageView signYes2Iv;

    //sign_no_2_iv
    private ImageView signNo2Iv;

    //sign_yes_3_iv
    private ImageView signYes3Iv;

    //sign_no_3_iv
    private ImageView signNo3Iv;

    //sign_yes_4_iv
    private ImageView signYes4Iv;

    //sign_no_4_iv
    private ImageView signNo4Iv;

    //sign_yes_5_iv
    private ImageView signYes5Iv;

    //sign_no_5_iv
    private ImageView signNo5Iv;

    //ll_day 5天签到的布局

    private LinearLayout llDay;

    private TextView day1Tv;//第一天的日期

    private TextView day2Tv;//第二天的日期

    private TextView day3Tv;//第三天的日期

    private TextView day4Tv;//第四天的日期

    private TextView day5Tv;//第五天的日期

    //sign_detail_tv 说明文案

    private TextView signDetailTv;

    //load_fail_tv 当前页面连接不上的文案

    private TextView loadFailTv;

    /**
     * 最新签到信息
     */
    private SignInInfo signInInfo;

    /**
     * 日期标题
     */
    private TextView signDayTitleTv;

    @Override
    protected void bindViews() {
        // Every clickable view gets an Integer tag that singleClick switches on: 1 is back, 2 to 6
        // are days one to five, and 7 is retry. Changing a tag here means changing the switch as
        // well.
        ImageView backIv = (ImageView) findView("iv_back");
        backIv.setTag(1);
        backIv.setOnClickListener(this);

        // The day layouts are fields declared near showRewardDialog.
        rl1Day = ((RelativeLayout) findView("rl_1_day"));
        rl1Day.setTag(2);
        rl1Day.setOnClickListener(this);

        rl2Day = ((RelativeLayout) findView("rl_2_day"));
        rl2Day.setTag(3);
        rl2Day.setOnClickListener(this);

        rl3Day = ((RelativeLayout) findView("rl_3_day"));
        rl3Day.setTag(4);
        rl3Day.setOnClickListener(this);

        rl4Day = ((RelativeLayout) findView("rl_4_day"));
        rl4Day.setTag(5);
        rl4Day.setOnClickListener(this);

        rl5Day = ((RelativeLayout) findView("rl_5_day"));
        rl5Day.setTag(6);
        rl5Day.setOnClickListener(this);

        signDayTitleTv = (TextView) findView("sign_day_title_tv");

        signDayLayout = ((RelativeLayout) findView("rl_day"));
        signDayTv = (TextView) findView("sign_day_tv");//设置签到的天数
        signDayLl = (LinearLayout) findView("sign_day_ll");

        signYes1Iv = (ImageView) findView("sign_yes_1_iv");
        signNo1Iv = (ImageView) findView("sign_no_1_iv");
        signYes2Iv = (ImageView) findView("sign_yes_2_iv");
        signNo2Iv = (ImageView) findView("sign_no_2_iv");
        signYes3Iv = (ImageView) findView("sign_yes_3_iv");
        signNo3Iv = (ImageView) findView("sign_no_3_iv");
        signYes4Iv = (ImageView) findView("sign_yes_4_iv");
        signNo4Iv = (ImageView) findView("sign_no_4_iv");
        signYes5Iv = (ImageView) findView("sign_yes_5_iv");
        signNo5Iv = (ImageView) findView("sign_no_5_iv");

        llDay = (LinearLayout) findView("ll_day");
        day1Tv = (TextView) findView("day_1_tv");
        day2Tv = (TextView) findView("day_2_tv");
        day3Tv = (TextView) findView("day_3_tv");
        day4Tv = (TextView) findView("day_4_tv");
        day5Tv = (TextView) findView("day_5_tv");

        signDetailTv = (TextView) findView("sign_detail_tv");

        // The format string receives three arguments: two highlighted phrases wrapped in font
        // tags, and a line break. Html.fromHtml turns the result into styled text.
        signDetailTv.setText(Html.fromHtml(String.format(ResourceUtil2.getString(context, "sign_detail_text"), "<font color='#e25a3a'>" + ResourceUtil2.getString(context, "sign_detail_text_1") + "</font>", "<br>", "<font color='#e25a3a'>" + ResourceUtil2.getString(context, "sign_detail_text_2") + "</font>")));

        loadFailTv = (TextView) findView("load_fail_tv");
        loadFailTv.setTag(7);
        loadFailTv.setOnClickListener(this);
    }

    @Override
    public void singleClick(View v) {
        // The tag is unboxed to int, so every view that uses this listener must carry an Integer
        // tag; a null tag would throw here.
        switch ((int) v.getTag()) {
            case 1:
                finish();

                break;
            case 2:
                //第一天被点击
                showMissedDayToast(1);
                break;
            case 3:
                //第2天被点击
                showMissedDayToast(2);

                break;
            case 4:
                //第3天被点击
                showMissedDayToast(3);

                break;
            case 5:
                //第4天被点击
                showMissedDayToast(4);

                break;
            case 6:
                //第5天被点击
                showMissedDayToast(5);

                break;

            case 7:
                //加载失败 点击重试

                retrySignIn();
                break;
        }
    }

    @Override
    public ReceiveContract createPresenter() {
        // loadData and retrySignIn cast presenter back to this type to call loadSignInfo.
        return new ReceiveContract(this);
    }

    @Override
    protected String getLayoutName() {
        return "layout_activity_sign_detail";
    }

    @Override
    protected void initData() {
    }

    /**
     * Starts the fetch. Its outcome arrives through onSignInSuccess or onLoadFailed.
     */
    @Override
    protected void loadData() {
        ((ReceiveContract) presenter).loadSignInfo();
    }

    @Override
    protected void initLoadingDialog() {
        // The base dialog is set up first, then this activity's own dialog, which is the one used
        // by showLoadingDialog and dismissLoadingDialog.
        super.initLoadingDialog();
        loadingDialog = new LoadingDialog(context);
    }

    @Override
    public void showLoading() {
        // Posted to the UI thread so the dialog can be shown whichever thread the presenter calls
        // from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
            }
        });
    }

    /**
     * Created with the activity on the main thread. It is used only to post the delayed reward
     * dialog.
     */
    Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback, so a reward dialog still waiting for its
        // animation delay never appears after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onSignInSuccess(SignInInfo result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();

                // A null result only closes the loading dialog; all views keep their previous
                // state.
                if (result != null) {
                    LogUtil.d(tag, "on success result:" + result);

                    signInInfo = result;

                    //显示成功
                    bindSignInData(result);
                }
            }
        });
    }

    /**
     * 绑定签到信息
     */
    private void bindSignInData(SignInInfo result) {
        // Assigned again here because the helpers read the field rather than their parameter: the
        // count text, playSignAnimation and showSignOverToast all use signInInfo.
        signInInfo = result;
        int curResult = result.signDays;

        // A zero or negative count changes no view at all.
        if (curResult > 0) {

            if (signDayTitleTv != null) {
                signDayTitleTv.setVisibility(View.VISIBLE);
            }

            if (signDayLayout != null) {
                signDayLayout.setVisibility(View.VISIBLE);
            }

            if (signDayLl != null) {
                signDayLl.setVisibility(View.VISIBLE);
            }

            if (llDay != null) {
                llDay.setVisibility(View.VISIBLE);
            }

            // INVISIBLE keeps the retry text's layout space. The steps below run as images, then
            // colors, then toast. The image step may post the reward dialog delayed by the
            // animation's length, so the toast appears before the dialog.
            if (loadFailTv != null) {
                loadFailTv.setVisibility(View.INVISIBLE);
            }
            //更新签到图片
            updateSignImages(result);
            //更新日期文字颜色
            updateDayTextColors(result);
            //签到已完成时提示

            showSignOverToast();
        }
    }

    @Override
    public void onLoadFailed(String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();

                // Hides the streak views and shows the retry text, which carries tag 7.
                showLoadFailed();
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 显示加载失败
     */
    private void showLoadFailed() {
        if (signDayTitleTv != null) {
            signDayTitleTv.setVisibility(View.INVISIBLE);
        }

        if (signDayLayout != null) {
            signDayLayout.setVisibility(View.INVISIBLE);
        }

        if (signDayLl != null) {
            signDayLl.setVisibility(View.INVISIBLE);
        }

        if (llDay != null) {
            llDay.setVisibility(View.INVISIBLE);
        }

        if (loadFailTv != null) {
            loadFailTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新签到图片
     *
     * @param result 签到信息
     */
    private void updateSignImages(SignInInfo result) {
        // Each branch shows the yes image for days up to signDays and the no image for the rest,
        // then animates the last signed day. For example, signDays 3 marks days 1 to 3 as signed
        // and days 4 and 5 as unsigned, and animates day 3. A count above 5 matches no branch, so
        // the images keep their previous state.
        if (result.signDays == 1) {
            LogUtil.d(tag, "on success result:" + 1 + result);
            //签到了一天
            setSignState(signYes1Iv, signNo1Iv, true);
            setSignState(signYes2Iv, signNo2Iv, false);
            setSignState(signYes3Iv, signNo3Iv, false);
            setSignState(signYes4Iv, signNo4Iv, false);
            setSignState(signYes5Iv, signNo5Iv, false);

            playSignAnimation(signYes1Iv);

        } else if (result.signDays == 2) {
            //签到了2天

            setSignState(signYes1Iv, signNo1Iv, true);
            setSignState(signYes2Iv, signNo2Iv, true);
            setSignState(signYes3Iv, signNo3Iv, false);
            setSignState(signYes4Iv, signNo4Iv, false);
            setSignState(signYes5Iv, signNo5Iv, false);

            playSignAnimation(signYes2Iv);

        } else if (result.signDays == 3) {
            //签到了3天
            setSignState(signYes1Iv, signNo1Iv, true);
            setSignState(signYes2Iv, signNo2Iv, true);
            setSignState(signYes3Iv, signNo3Iv, true);
            setSignState(signYes4Iv, signNo4Iv, false);
            setSignState(signYes5Iv, signNo5Iv, false);

            playSignAnimation(signYes3Iv);

        } else if (result.signDays == 4) {
            //签到了4天
            setSignState(signYes1Iv, signNo1Iv, true);
            setSignState(signYes2Iv, signNo2Iv, true);
            setSignState(signYes3Iv, signNo3Iv, true);
            setSignState(signYes4Iv, signNo4Iv, true);
            setSignState(signYes5Iv, signNo5Iv, false);

            playSignAnimation(signYes4Iv);

        } else if (result.signDays == 5) {
            //签到了5天
            setSignState(signYes1Iv, signNo1Iv, true);
            setSignState(signYes2Iv, signNo2Iv, true);
            setSignState(signYes3Iv, signNo3Iv, true);
            setSignState(signYes4Iv, signNo4Iv, true);
            setSignState(signYes5Iv, signNo5Iv, true);

            playSignAnimation(signYes5Iv);
        }
    }

    /**
     * 设置签到的显示状态
     *
     * @param signYesIv 签到完成
     * @param signNoIv  没签到
     * @param signed    是否已签到
     */
    private void setSignState(ImageView signYesIv, ImageView signNoIv, boolean signed) {
        // If either image of a pair is missing, that pair is left unchanged.
        if (signYesIv == null || signNoIv == null) {

        } else {
            if (signed) {
                LogUtil.d(tag, "on success result 2");

                // INVISIBLE rather than GONE, so the hidden image keeps its layout space.
                signNoIv.setVisibility(View.INVISIBLE);
                signYesIv.setVisibility(View.VISIBLE);
            } else {
                signNoIv.setVisibility(View.VISIBLE);
                signYesIv.setVisibility(View.INVISIBLE);
            }


        }
    }

    /**
     * 更新时间文字颜色
     */
    private void updateDayTextColors(SignInInfo result) {
        // Follows the same pattern as the images: days up to signDays get add_header_text_color
        // and the rest get register_color. The count text reads signInInfo.signDays, which
        // bindSignInData has set to this same result. A count above 5 changes neither the colors
        // nor the count text.
        if (result.signDays == 1) {
            //签到第一天，第一天高亮
            if (day1Tv != null) {
                day1Tv.setTextColor(ResourceUtil2.getColor(context, "add_header_text_color"));
            }

            if (day2Tv != null) {
                day2Tv.setTextColor(ResourceUtil2.getColor(context, "register_color"));
            }

            if (day3Tv != null) {
                day3Tv.setTextColor(ResourceUtil2.getColor(context, "register_color"));
            }

            if (day4Tv != null) {
                day4Tv.setTextColor(ResourceUtil2.getColor(context, "register_color"));
            }

            if (day5Tv != null) {
                day5Tv.setTextColor(ResourceUtil2.getColor(context, "register_color"));
            }

            //设置已签到天数
            if (signDayTv != null) {
                // Concatenating with "" turns the int into text. Passing a bare int to setText
                // would be read as a string resource id.
                signDayTv.setText("" + signInInfo.signDays);
            }
        } else if (result.signDays == 2) {
            //签到第2天，前2天高亮
            if (day1Tv != null) {
                day1Tv.setTextColor(ResourceUtil2.getColor(context, "add_header_text_color"));
            }

            if (day2Tv != null) {
                day2Tv.setTextColor(ResourceUtil2.getColor(context, "add_header_text_color"));

            }

            if (day3Tv != null) {
                day3Tv.setTextColor(ResourceUtil2.getColor(context, "register_color"));
            }

            if (day4Tv != null) {
                day4Tv.setTextColor(ResourceUtil2.getColor(context, "register_color"));
            }

            if (day5Tv != null) {
                day5Tv.setTextColor(ResourceUtil2.getColor(context, "register_color"));
            }

            //设置已签到天数
            if (signDayTv != null) {
                signDayTv.setText("" + signInInfo.signDays);
            }
        } else if (result.signDays == 3) {
            //签到3天，前3天高亮
            if (day1Tv != null) {
                day1Tv.setTextColor(ResourceUtil2.getColor(context, "add_header_text_color"));
            }

            if (day2Tv != null) {
                day2Tv.setTextColor(ResourceUtil2.getColor(context, "add_header_text_color"));

            }

            if (day3Tv != null) {
                day3Tv.setTextColor(ResourceUtil2.getColor(context, "add_header_text_color"));
            }

            if (day4Tv != null) {
                day4Tv.setTextColor(ResourceUtil2.getColor(context, "register_color"));
            }

            if (day5Tv != null) {
                day5Tv.setTextColor(ResourceUtil2.getColor(context, "register_color"));
            }

            //设置已签到天数
            if (signDayTv != null) {
                signDayTv.setText("" + signInInfo.signDays);
            }
        } else if (result.signDays == 4) {
            //签到了4天，前4天高亮
            if (day1Tv != null) {
                day1Tv.setTextColor(ResourceUtil2.getColor(context, "add_header_text_color"));
            }

            if (day2Tv != null) {
                day2Tv.setTextColor(ResourceUtil2.getColor(context, "add_header_text_color"));

            }

            if (day3Tv != null) {
                day3Tv.setTextColor(ResourceUtil2.getColor(context, "add_header_text_color"));
            }

            if (day4Tv != null) {
                day4Tv.setTextColor(ResourceUtil2.getColor(context, "add_header_text_color"));
            }

            if (day5Tv != null) {
                day5Tv.setTextColor(ResourceUtil2.getColor(context, "register_color"));
            }

            //设置已签到天数
            if (signDayTv != null) {
                signDayTv.setText("" + signInInfo.signDays);
            }
        } else if (result.signDays == 5) {
            //签到了5天，5天全部高亮
            if (day1Tv != null) {
                day1Tv.setTextColor(ResourceUtil2.getColor(context, "add_header_text_color"));
            }

            if (day2Tv != null) {
                day2Tv.setTextColor(ResourceUtil2.getColor(context, "add_header_text_color"));

            }

            if (day3Tv != null) {
                day3Tv.setTextColor(ResourceUtil2.getColor(context, "add_header_text_color"));
            }

            if (day4Tv != null) {
                day4Tv.setTextColor(ResourceUtil2.getColor(context, "add_header_text_color"));
            }

            if (day5Tv != null) {
                day5Tv.setTextColor(ResourceUtil2.getColor(context, "add_header_text_color"));
            }

            //设置已签到天数
            if (signDayTv != null) {
                signDayTv.setText("" + signInInfo.signDays);
            }
        }
    }


    /**
     * 重新请求签到
     */
    private void retrySignIn() {
        // With no presenter nothing happens and the retry text stays visible. Otherwise the retry
        // text is hidden before the reload starts.
        if (presenter != null) {
            if (loadFailTv != null) {
                loadFailTv.setVisibility(View.INVISIBLE);
            }
            ((ReceiveContract) presenter).loadSignInfo();
        }
    }

    /**
     * 播放签到动画
     *
     * @param signYesIv 播放动画的图片
     */
    private void playSignAnimation(ImageView signYesIv) {

        AnimationDrawable anim;
        // Stays 0 when no animation plays, so the reward dialog is then posted after only 100 ms.
        int animationTime = 0;
        if (signYesIv != null) {

            // The animation plays only when signState is 1 and displayStatus is 2.
            if (signInInfo != null && signInInfo.signState == 1 && signInInfo.displayStatus == 2) {
                int resId = ResourceUtil2.getDrawableId(context, "sign_img1");
                signYesIv.setImageResource(resId);
                anim = (AnimationDrawable) ResourceUtil2.getDrawable(context, "sign_v2_anim");
                if (anim != null) {
                    //设置动画的背景drawable
                    // 这里的anim是一个AnimationDrawable对象
                    signYesIv.setBackgroundDrawable(anim);

                    //开始播放动画

                    anim.start();

                    // 计算整个动画的执行时间，动画结束后再显示奖励
                    for (int i = 0; i < anim.getNumberOfFrames(); i++) {
                        // Example: 10 frames of 80 ms add up to 800 ms, so the reward dialog is
                        // posted at 900 ms.
                        animationTime += anim.getDuration(i);

                    }
                }
            }

            if (handler != null) {
                // Scheduling checks only signState and rewardStatus. showRewardDialog then also
                // requires displayStatus 2, a positive day count, and a matching reward type and
                // amount.
                if (signInInfo != null && signInInfo.signState == 1 && signInInfo.rewardStatus == 2) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The field is read when the Runnable runs, not when it is posted, so
                            // a result loaded during the delay would be the one shown.
                            showRewardDialog(signInInfo);
                        }
                    }, animationTime + 100);
                }
            }
        }
    }

    /**
     * The five day tap targets are assigned and tagged 2 to 6 in bindViews.
     */
    RelativeLayout rl1Day;
    RelativeLayout rl2Day;
    RelativeLayout rl3Day;
    RelativeLayout rl4Day;
    RelativeLayout rl5Day;

    private void showRewardDialog(SignInInfo signInInfo) {
        if (signInInfo == null) {
            return;
        }
        // A dialog opens only for rewardType 3 or 2 with a positive amount; any other type shows
        // nothing. Type 3's action finishes this screen and opens MakeMoneyActivity. Type 2's
        // action opens BenefitsActivity through VipUtil and then finishes.
        if (signInInfo.signDays > 0) {
            if (signInInfo.displayStatus == 2 && signInInfo.rewardStatus == 2) {
                if (signInInfo.rewardType == 3 && signInInfo.rewardAmount > 0) {
                    ReceivePresenterImpl receivePresenter = new ReceivePresenterImpl(context, signInInfo);
                    receivePresenter.setCallback(new ReceivePresenterImpl.Callback() {
                        @Override
                        public void onAction() {
                            // finish only schedules the close, so context can still start the next
                            // activity.
                            finish();

                            MakeMoneyActivity.start(context);
                        }
                    });
                    receivePresenter.show();
                } else if (signInInfo.rewardType == 2 && signInInfo.rewardAmount > 0) {
                    ReceivePresenterImpl receivePresenter = new ReceivePresenterImpl(context, signInInfo);
                    receivePresenter.setCallback(new ReceivePresenterImpl.Callback() {
                        @Override
                        public void onAction() {
                            VipUtil.startActivity(context, BenefitsActivity.class);
                            finish();
                        }
                    });
                    receivePresenter.show();
                }
            }
        }
    }

    /**
     * 显示某天错过提示
     *
     * @param day 被点击的天数
     */
    private void showMissedDayToast(int day) {
        // Taps before any info has loaded are ignored.
        if (signInInfo == null) {
            return;
        }
        // A toast appears only when signState is 2 or 3 and the tapped day is the one right after
        // the last signed day. For example, with signDays 2, tapping day 3 shows the toast and
        // tapping any other day does nothing.
        if (signInInfo.signState == 2 || signInInfo.signState == 3) {
            if (day == signInInfo.signDays + 1) {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "sign_toast_over_text"));
            }
        }
    }

    /**
     * 透明状态栏，内容延伸到状态栏下方
     */
    @Override
    public void setTransparentStatusBar() {
        // On Lollipop and later, the translucent flag is cleared, the layout-fullscreen and
        // light-status-bar flags are set, and the bar background is drawn transparent, so content
        // extends under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(flag);
            //setStatusBarColor() 来进行颜色设置
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // KitKat alone falls back to the translucent status flag; below KitKat nothing
            // changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    private void dismissLoadingDialog() {
        // The isFinishing check skips window operations while the activity is closing. Together
        // with isShowing, it makes repeated calls harmless.
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    private void showLoadingDialog() {
        // The dialog is shown only when it is not already showing, so overlapping showLoading
        // calls open just one dialog.
        if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.showWithMessage(ResourceUtil2.getString(context, "loading3"));
        }
    }


    /**
     * 已经签到完成，显示已完成签到文案
     */
    private void showSignOverToast() {
        if (signInInfo == null) {
            return;
        }
        // Runs after every successful bind with a positive count, but only signState 2 shows the
        // toast.
        if (signInInfo.signState == 2) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "sign_toast_over_text"));
        }
    }
}
