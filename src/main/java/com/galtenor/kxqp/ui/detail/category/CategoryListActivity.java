/*
 * Screen that shows a category's ranking list. Static starters pack the tag name, id, tag type and
 * optional source and previous-page descriptions into the intent. initOther unpacks them into a
 * CategoryListFragment placed in frame_container. onCreate relies on DeepBaseActivity having run
 * initId and initOther inside super.onCreate, because it reads tag and mTitle straight after it.
 * The back button's view tag routes its clicks to onBackPressed, and the shadow helper is
 * unregistered on destroy.
 */
package com.galtenor.kxqp.ui.detail.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.component.ranking.RankDialogShadowHelper;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class CategoryListActivity extends DeepBaseActivity<CategoryListPresenter> {

    public static final String TAG_NAME = "tag";
    public static final String TAG_ID = "id";
    public static final String TAG_TYPE = "tag_type";
    /**
     * Default for both a missing id and a missing tag type.
     */
    public static final int TAG_ID_DEFAULT = -1;

    /**
     * View tag of the back button, matched in onClick(int).
     */
    private static final int TAG_BACK_BTN = 10;

    private long categoryId;
    private String tag;
    private String sourFrom;

    private TextView mTitle;

    private int tagType = -1;
    private RankDialogShadowHelper mShadowHelper;

    /**
     * This variant sends no sourFrom, so the fragment receives a null source_from.
     */
    public static void startSelf(Context context, long gamesId, String tag, int tagType) {
        Intent intent = new Intent(context, CategoryListActivity.class);
        intent.putExtra(TAG_NAME, tag);
        intent.putExtra(TAG_ID, gamesId);
        intent.putExtra(TAG_TYPE, tagType);
        context.startActivity(intent);
    }

    public static void startSelf(Context applicationcontext, long gamesId, String tag, int tag_type, String sourFrom) {
        Intent intent = new Intent(applicationcontext, CategoryListActivity.class);
        intent.putExtra(TAG_NAME, tag);
        intent.putExtra(TAG_ID, gamesId);
        intent.putExtra(TAG_TYPE, tag_type);
        intent.putExtra("sourFrom", sourFrom);
        intent.putExtra("sourFrom", sourFrom);
        applicationcontext.startActivity(intent);
    }

    /**
     * 跳转的时候，传入上一个界面的信息
     *
     */
    public static void startSelfWithPage(Context context, long gamesId, String tag, int tagType, String sourFrom,
                                  String keyCurrentPageFirstDes, String keyCurrentPageSecondDes) {
        Intent intent = new Intent(context, CategoryListActivity.class);
        intent.putExtra(TAG_NAME, tag);
        intent.putExtra(TAG_ID, gamesId);
        intent.putExtra(TAG_TYPE, tagType);
        intent.putExtra("sourFrom", sourFrom);
        intent.putExtra("key_current_page_first_des", keyCurrentPageFirstDes);
        intent.putExtra("key_current_page_second_des", keyCurrentPageSecondDes);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tag and mTitle must already be set by super.onCreate; without a tag the fixed Chinese
        // title is shown.
        if (!TextUtils.isEmpty(tag)) {
            mTitle.setText(tag);
        } else {
            mTitle.setText("分类列表");
        }
    }

    @Override
    protected void initOther() {
        Intent intent = getIntent();
        tag = intent.getStringExtra(TAG_NAME);
        // A missing id becomes -1, which the category_id fallback below then replaces.
        categoryId = intent.getLongExtra(TAG_ID, TAG_ID_DEFAULT);
        tagType = intent.getIntExtra(TAG_TYPE, TAG_ID_DEFAULT);
        sourFrom = getIntent().getStringExtra("sourFrom");

        //optional参数
        String first = getIntent().getStringExtra("key_current_page_first_des");
        String second = getIntent().getStringExtra("key_current_page_second_des");

        CategoryListFragment gamesListFragment = new CategoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("source_from", sourFrom);
        // A negative id, including the -1 default, falls back to category 2. For example, a
        // missing TAG_ID gives "2" and id 15 gives "15"; the id is passed as a string.
        bundle.putString("category_id", String.valueOf(categoryId < 0 ? 2L : categoryId));

        // CategoryListFragment.initPresenter also reads the tag type again, straight from the
        // activity intent.
        bundle.putInt(TAG_TYPE, tagType);
        bundle.putString("key_current_page_first_des", first);
        bundle.putString("key_current_page_second_des", second);

        gamesListFragment.setArguments(bundle);
        // commit is asynchronous, so the fragment is not yet attached when this returns.
        getSupportFragmentManager().beginTransaction().add(ResourceUtil2.getId(this, "frame_container"), gamesListFragment).commit();
    }

    @Override
    public String getLayoutName() {
        return "activity_category_list";
    }

    @Override
    protected void initId() {
        ImageView back = (ImageView) findIdAndSetTag("iv_back", TAG_BACK_BTN);
        back.setOnClickListener(this);

        mTitle = (TextView) findId("tv_name");

        // The shadow view is looked up by R.id, not by name through findId like the other views.
        View shadowView = findViewById(R.id.ranking_list_window_shadow);
        mShadowHelper = new RankDialogShadowHelper(this, shadowView);
    }

    @Override
    public void onClick(int id) {
        if (id == TAG_BACK_BTN) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers the case where initId never ran.
        if (mShadowHelper != null) {
            mShadowHelper.unregister();
        }
    }
}
