/*
 * Shows an edit screen for a game card, opened for a result with the game's package name as an
 * extra. onCreate inflates the layout, applies the immersive status bar and then binds the views.
 * Two RecyclerViews are set up: a horizontal image strip and a vertical attribute list. Each has
 * its own adapter switched into edit mode and given a click listener.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.UserGameCardAttrAdapter;
import com.galtenor.kxqp.community.adapter.UserGameCardImgAdapter;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.model.entity.UserGameCard;
import com.galtenor.kxqp.community.widgets.ToolbarView;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;

/**
 * A "skeleton" for user to edit his game card.
 */
public class EditGameCardActivity extends BaseTrackActivity {

    private ImageView backgroundView;
    private View maskView;

    private ToolbarView toolbar;
    private View saveButton;

    private TextView gameNameView;
    private RecyclerView imgList;
    private EditText introEdit;

    private RecyclerView attrList;

    private UserGameCardImgAdapter imgAdapter;
    private UserGameCardAttrAdapter attrAdapter;

    /**
     * Hands the class and requestCode to ActivityUtils.startActivityForResult and puts the package
     * name on the Intent under "key_pkgName" through the IntentParamSetter callback.
     */
    public static void start(Context context, String pkgName, int requestCode) {
        ActivityUtils.startActivityForResult(context, EditGameCardActivity.class, requestCode, new ActivityUtils.IntentParamSetter() {
            @Override
            public void putParams(Intent intent) {
                intent.putExtra("key_pkgName", pkgName);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before initViews runs, because every findViewById there
        // returns null without it.
        setContentView(R.layout.activity_edit_user_game_card);

        StatusBarHelper.applyImmersive(getWindow());

        initViews();
    }

    private void initViews() {
        backgroundView = findViewById(R.id.iv_background);
        maskView = findViewById(R.id.v_background_mask);

        toolbar = findViewById(R.id.v_toolbar);
        saveButton = findViewById(R.id.v_save);

        gameNameView = findViewById(R.id.tv_game_name);
        imgList = findViewById(R.id.rv_img);
        introEdit = findViewById(R.id.et_intro);

        attrList = findViewById(R.id.rv_attrs);

        // The horizontal, non-reversed layout makes the images scroll sideways in adapter order,
        // while the attribute list below uses the default vertical layout.
        imgList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        imgAdapter = new UserGameCardImgAdapter();
        // Both adapters are put in edit mode before they are attached, so their first bind already
        // uses editing rows.
        imgAdapter.setEditMode(true);
        imgAdapter.setListener(new UserGameCardImgAdapter.ImageListener() {
            @Override
            public void onAddClick() {

            }

            @Override
            public void onDeleteClick(int index) {

            }
        });
        imgList.setAdapter(imgAdapter);

        attrList.setLayoutManager(new LinearLayoutManager(this));
        attrAdapter = new UserGameCardAttrAdapter();
        attrAdapter.setEditMode(true);
        attrAdapter.setListener(new OnItemClickListener2() {
            @Override
            public void onClick(int position, Object item) {
                // The generic item is cast to GameCardAttr, so the attribute adapter must only
                // deliver that type or a ClassCastException is thrown.
                onAttrClick(position, (UserGameCard.GameCardAttr) item);
            }

            public void onAttrClick(int position, UserGameCard.GameCardAttr item) {
            }
        });
        attrList.setAdapter(attrAdapter);
    }

    @Override
    public void trackParams(TrackParams trackParams) {
        // Page name reported through BaseTrackActivity's tracking hook.
        trackParams.setPageName("编辑用户游戏卡片页");
    }
}
