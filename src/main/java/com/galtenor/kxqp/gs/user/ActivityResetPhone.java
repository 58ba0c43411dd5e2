/*
 * Hosts the two-step phone change: FragmentVerifyOldPhone is shown first, and
 * switchToNewPhoneFragment replaces it with FragmentVerifyNewPhone. currentFragment tracks the one
 * on screen, and both the top back button and the back key ask it to show its quit confirmation
 * instead of closing the activity. initId does the setup in order: it binds views, tints the top
 * bar under a custom theme, loads the animation ids and adds the first fragment.
 */
package com.galtenor.kxqp.gs.user;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.data.ResetPhonePresenter;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

/**
 * 修改手机号
 */
public class ActivityResetPhone extends GSBaseActivity {

    private ImageView backButton;
    private FrameLayout contentLayout;
    private View topBar;
    /**
     * Set by addInitialFragment and switchToNewPhoneFragment; back handling calls showQuitConfirm
     * on it.
     */
    private FragmentResetPhoneBase currentFragment;
    private int slideInAnim;
    private int slideOutAnim;
    private int popInAnim;
    private int popOutAnim;
    FragmentResetPhoneBase verifyOldPhoneFragment;
    FragmentResetPhoneBase verifyNewPhoneFragment;


    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void initId() {
        backButton = findViewById(ResourceUtil2.getId(this, "iv_back"));
        backButton.setOnClickListener(this);
        contentLayout = findViewById(ResourceUtil2.getId(this, "layout_content"));
        
        if (ThemeColors.isCustomTheme(mContext)) {
            topBar = findViewById(ResourceUtil2.getId(this, "ll_top"));
            if (topBar != null) {
                topBar.setBackgroundColor(ThemeColors.topBarColor);
            }
        }
        // Animations load before the fragment is added because the transaction reads their ids;
        // unset they would be 0, meaning no animation.
        initAnimations();
        addInitialFragment();
    }
    
    private void initAnimations() {
        slideInAnim = ResourceUtil2.getAnim(mContext, "slide_right_in");
        slideOutAnim = ResourceUtil2.getAnim(mContext, "slide_left_out");
        popInAnim = ResourceUtil2.getAnim(mContext, "slide_left_in");
        popOutAnim = ResourceUtil2.getAnim(mContext, "slide_right_out");
    }
    
    private void addInitialFragment() {

        // Both fragments are built up front, so switchToNewPhoneFragment shows this same new-phone
        // instance.
        verifyOldPhoneFragment = new FragmentVerifyOldPhone();
        verifyNewPhoneFragment = new FragmentVerifyNewPhone();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(slideInAnim, slideOutAnim);
        // commitAllowingStateLoss lets the first add go through even if the activity state has
        // already been saved.
        transaction.add(contentLayout.getId(), verifyOldPhoneFragment)
                .commitAllowingStateLoss();
        currentFragment = verifyOldPhoneFragment;
    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    protected View getLayout() {
        return ResourceUtil2.getLayout(this,"activity_reset_phone");
    }

    public ResetPhonePresenter createPresenter(){
        return new ResetPhonePresenter();
    }

    public void switchToNewPhoneFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(slideInAnim, slideOutAnim);
        // Uses commit, so this must be called before the activity saves its state, or the
        // transaction throws IllegalStateException.
        transaction.replace(contentLayout.getId(), verifyNewPhoneFragment).commit();

        currentFragment = verifyNewPhoneFragment;
    }

    
    
    @Override
    public void singleClick(View v) {
        if (v.getId() == backButton.getId()) {
            currentFragment.showQuitConfirm();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            currentFragment.showQuitConfirm();
            // Returning true consumes the back key, so the activity is not finished here; what
            // follows is up to showQuitConfirm.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
