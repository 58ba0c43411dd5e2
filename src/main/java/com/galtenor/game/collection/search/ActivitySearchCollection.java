/*
 * Screen for searching games to add to one collection, whose id arrives as an intent extra. A
 * two-page pager shows recommendations first and search results second, and submitting a query
 * moves to the result page and hands the text to it. The recommendation fragment calls addGame
 * when a game is picked. addGame shows a loading dialog and asks SearchPresenterImpl to add the
 * game, and the presenter answers on the main thread through onAddResult or onAlreadyAdded.
 */
package com.galtenor.game.collection.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.game.collection.R;
import com.galtenor.game.collection.base.BasePresenter;
import com.galtenor.game.collection.base.GSBaseActivity;
import com.galtenor.game.collection.bus.EventBus2;
import com.galtenor.game.collection.event.GameAddedEvent;
import com.galtenor.game.collection.search.recommend.FragmentSearchRecommend;
import com.galtenor.game.collection.search.result.FragmentSearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索游戏
 */
public class ActivitySearchCollection extends GSBaseActivity implements SearchContract.SearchResultView {
    /**
     * Target collection for every add, read from the cid extra in onCreate.
     */
    private long collectionId;
    private ImageView backButton;
    private EditText inputEdit;
    private ImageView searchButton;
    private ViewPager viewPager;
    private Fragment recommendFragment;
    private Fragment resultFragment;
    private boolean resultAdded = false;

    /**
     * The id goes in as a long under cid, matching getLongExtra in onCreate. Only a successful add
     * sets RESULT_OK, so otherwise the caller's onActivityResult gets the default cancelled result
     * for requestCode.
     */
    public static void start(Activity activity, long firstCollectionId, int requestCode) {
        Intent intent = new Intent(activity, ActivitySearchCollection.class);
        intent.putExtra("cid", firstCollectionId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取传递的数据
        collectionId = getIntent().getLongExtra("cid", -1);
        // A missing extra reads as -1, so any negative id closes the screen before initPager runs.
        // The pager and its fragments are then never created.
        if (collectionId < 0) {
            Toast.makeText(mContext, R.string.collection_search_collection_not_exists, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        initPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.collection_activity_search;
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.iv_back);
        inputEdit = findViewById(R.id.edt_input);
        searchButton = findViewById(R.id.iv_search);

        // Clicks from both buttons are handled in singleClick, which tells them apart by view id.
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action submits; returning false leaves any other
                // action to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                    return true;
                }
                return false;
            }
        });
    }
    public boolean isTitleBarVisible() {
        return false;
    }
    public boolean isImmersive() {
        return true;
    }
    public BasePresenter getPresenter() {
        return createPresenter();
    }

    public SearchPresenterImpl createPresenter() {
        return new SearchPresenterImpl(mContext, this);
    }

    @Override
    public void singleClick(View v) {
        if (v.getId() == searchButton.getId()) {
            submitSearch();
        } else if (v.getId() == backButton.getId()) {
            hideKeyboard(inputEdit);
            finish();
        }
    }

    private void submitSearch() {
        String inputContent = inputEdit.getText().toString();
        // Only an empty field is rejected: TextUtils.isEmpty treats a lone space as content, so "
        // " is still searched.
        if (TextUtils.isEmpty(inputContent)) {
            Toast.makeText(mContext, "请输入搜索内容", Toast.LENGTH_SHORT).show();
        } else {
            // 跳转到第二页
            viewPager.setCurrentItem(1);
            // 隐藏软键盘
            hideKeyboard(inputEdit);
            // 搜索指定内容
            ((FragmentSearchResult) resultFragment).search(inputContent);
        }
    }

    // 添加游戏到收藏夹
    public void addGame(String imageUrl, int appId) {
        // The loading dialog stays up until the presenter calls back through onAddResult or
        // onAlreadyAdded, each of which hides it. The int appId widens to long for the presenter.
        showLoading();
        ((SearchPresenterImpl) presenter).addGameToCollection(collectionId, imageUrl, appId);
    }

    public void showLoading() {
        super.showLoading("请稍候...");
    }

    public void hideLoading() {
        super.hideLoading();
    }

    /**
     * 初始化页面UI
     */
    private void initPager() {
        viewPager = findViewById(R.id.vp_content);

        // Page order matters: index 0 is recommendations and index 1 is results, matching
        // setCurrentItem(1) in submitSearch and the position check in instantiateItem.
        recommendFragment = new FragmentSearchRecommend();
        resultFragment = new FragmentSearchResult();

        List<Fragment> fragments = new ArrayList<Fragment>() {{
            add(recommendFragment);
            add(resultFragment);
        }};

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
            public Object instantiateItem(ViewGroup container, int position) {
                // After a recreation the fragment manager can return a restored instance instead
                // of the one from getItem. Storing it keeps resultFragment pointing at the live
                // result page that submitSearch calls.
                Object item = super.instantiateItem(container, position);
                if (position == 1) {
                    resultFragment = (Fragment) item;
                }
                return item;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return String.valueOf(position);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager drop and rebuild every page whenever
                // notifyDataSetChanged is called.
                return POSITION_NONE;
            }
        };

        viewPager.setAdapter(adapter);
        // With two pages and a limit of one, both fragments stay instantiated, so the result page
        // exists even while recommendations are shown.
        viewPager.setOffscreenPageLimit(1);
    }

    @Override
    public void onAddResult(boolean isSuccess, String imageUrl, long appId) {
        hideLoading();
        // On success the event tells other listeners which game went into which collection, and
        // the activity result marks the change for the caller; a failure does neither.
        if (isSuccess) {
            Toast.makeText(mContext, R.string.collection_search_add_game_success, Toast.LENGTH_SHORT).show();
            EventBus2.getInstance().post(new GameAddedEvent(collectionId, imageUrl, appId));
            setAddResultOk();
        } else {
            Toast.makeText(mContext, R.string.collection_search_add_game_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAlreadyAdded(long appId) {
        // A game already in the collection gets its own message and, unlike a success, posts no
        // event and leaves the result unchanged.
        hideLoading();
        Toast.makeText(mContext, R.string.collection_search_add_game_already_added, Toast.LENGTH_SHORT).show();
    }

    private void setAddResultOk() {
        resultAdded = true;
        // RESULT_OK stays set for the rest of the screen's life, even if later adds fail.
        setResult(Activity.RESULT_OK);
    }
}
