/*
 * Presents three message lists (likes, replies and featured comments) as ViewPager pages tied to a
 * RankingDetailIndicator tab strip. The starting page comes from the intent's "tab" extra. The
 * back button is tagged 0, and onClick(int) treats id 0 as a request to finish. The pager is built
 * before initExtra runs.
 */
package com.galtenor.kxqp.ui.comment.message;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.view.RankingDetailIndicator;
import com.galtenor.kxqp.gs.util.ConvertUtil;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.ui.comment.message.excellent.ExcellentCommentFragment;
import com.galtenor.kxqp.ui.comment.message.like.LikeMessageFragment;
import com.galtenor.kxqp.ui.comment.message.reply.ReplyMessageFragment;

import java.util.ArrayList;
import java.util.List;

public class CommentMessageActivity extends DeepBaseActivity<BasePresenter> {
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private List<String> titles;
    private RankingDetailIndicator rankingIndicator;

    private ImageView backButton;

    @Override
    public String getLayoutName() {
        return "activity_comment_message";
    }

    @Override
    protected void initId() {
        // Views are found by resource name through findId.
        backButton = (ImageView) findId("iv_back");
        // The tag 0 is the value onClick(int) compares against.
        backButton.setTag(0);
        backButton.setOnClickListener(this);

        setupViewPager();
        initExtra();
    }

    @Override
    public void onClick(int id) {
        if (id == 0) {
            finish();
        }
    }

    private void setupViewPager() {
        int index = 0;
        if (getIntent() != null) {
            String tab = getIntent().getStringExtra("tab");
            // The string extra becomes the page index: "1" opens the second page, replies.
            index = ConvertUtil.toInt(tab);
        }

        rankingIndicator = (RankingDetailIndicator) findId("ranking_indicator");
        viewPager = (ViewPager) findId("view_pager");

        LikeMessageFragment likeMessageFragment = new LikeMessageFragment();
        ReplyMessageFragment replyMessageFragment = new ReplyMessageFragment();
        ExcellentCommentFragment excellentCommentFragment = new ExcellentCommentFragment();

        // Fragment and title lists are filled in the same order, so page i always shows title i.
        fragments = new ArrayList<>();
        fragments.add(likeMessageFragment);
        fragments.add(replyMessageFragment);
        fragments.add(excellentCommentFragment);
        titles = new ArrayList<>();
        titles.add(getString(R.string.comment_message_like));
        titles.add(getString(R.string.comment_message_reply));
        titles.add(getString(R.string.comment_message_excellent_comment));

        // Viewpage
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager treat every page as changed on each data-set
                // change and rebuild it from the fragments list.
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(adapter);

        // Indicator bar size is given in dp and converted to px: 55 by 3 dp.
        rankingIndicator.setIndicatorWidth(DensityUtil.dp2px(mContext, 55.0F));
        rankingIndicator.setIndicatorHeight(DensityUtil.dp2px(mContext, 3.0F));
        // The second array has one entry per title, all null.
        rankingIndicator.setTitles(titles.toArray(new String[0]), new String[titles.size()],
                16.0F, 12.0F);
        // Passing index here makes the indicator and pager start on the requested tab.
        rankingIndicator.setViewPager(viewPager, index);
        rankingIndicator.invalidate();
        rankingIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // A limit of 3 exceeds the two neighbors any page can have, so all three fragments stay
        // alive while switching tabs.
        viewPager.setOffscreenPageLimit(3);
    }

    private void initExtra() {
    }
}
