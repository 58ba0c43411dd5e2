/*
 * Complaint form for any BiComplain passed in as a parcelable extra. It loads a list of reasons,
 * lets the user pick one, type a reason, and attach up to three images. For complaint type 11 it
 * also offers a game picker and a contact field. ComplainsViewModel owns the images, reasons,
 * loading state, game info and send result. Observers copy each of these into the adapters and
 * views, while the activity's click and picker callbacks send changes back through the view model.
 * startLoading and the load-state observer together switch the tip panel between loading and
 * retry. A successful send closes the screen after it is tracked.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.permissions.core.PermissionCallback;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.adapter.ComplainAdapter;
import com.galtenor.kxqp.community.adapter.ImgSelectedAdapter;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.track.BiComplain;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ActivityLoadingHelper;
import com.galtenor.kxqp.community.helper.SoftKeyboardHelper;
import com.galtenor.kxqp.community.helper.PhotoFilters;
import com.galtenor.kxqp.community.helper.UserPreferenceHelper;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.GameComplains;
import com.galtenor.kxqp.community.model.entity.GameInfo;
import com.galtenor.kxqp.community.model.entity.SendContentResult;
import com.galtenor.kxqp.community.vm.ComplainsViewModel;
import com.galtenor.kxqp.community.widgets.dialog.SelectComplainGameDialog;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.engine.impl.GlideEngine;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.engine.ImageEngine;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.PhotoSelector;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.PhotoSpec;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.List;

public class ComplainsActivity extends BaseTrackActivity implements View.OnClickListener {
    public static final String KEY_DATA = "KEY_DATA";

    /**
     * The data is read back with getParcelableExtra in onCreate, so the object passed here must
     * come back through an intent as a parcelable.
     */
    public static <T extends BiComplain> void launch(Context context, final T data) {
        ActivityUtils.startActivity(context, ComplainsActivity.class, new ActivityUtils.IntentParamSetter() {
            @Override
            public void putParams(Intent intent) {
                intent.putExtra(KEY_DATA, data);
            }
        });
    }

    private ComplainsViewModel viewModel;
    private Button submitButton;
    private EditText reasonInput;
    private ComplainAdapter typeAdapter;
    private ImgSelectedAdapter imageAdapter;
    private String pkgName;
    private String gameTitle;
    /**
     * Non-null once onCreate gets past its early return. Submission and the type-11 check read it.
     */
    private BiComplain complainData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(ComplainsViewModel.class);
        setContentView(R.layout.activity_complaints);
        StatusBarHelper.applyTranslucent(this);
        StatusBarHelper.applyDarkFont(this);
        Intent intent = getIntent();
        if (intent != null) {
            complainData = intent.getParcelableExtra(KEY_DATA);
        }
        // Returns before any view is found, so nothing that touches views may run after this
        // branch.
        if (complainData == null) {
            Toast.makeText(this, R.string.comment_complaint_comment_not_exist, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Only a GameComplains object seeds the package and game title. For any other type they
        // stay null unless the game-info observer sets them.
        if (complainData instanceof GameComplains) {
            pkgName = ((GameComplains) complainData).getPkgName();
            gameTitle = ((GameComplains) complainData).getName();
        }
        // The type is set before startLoading calls loadData.
        viewModel.setComplainType(complainData.getComplainType());
        initViews();
        observeData();
        startLoading();
    }

    protected void initViews() {
        reasonInput = findViewById(R.id.et_reason);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        scrollView = findViewById(R.id.v_scroll);
        contentView = findViewById(R.id.v_content);
        // When the soft keyboard appears, the scroll view moves so the bottom of the form is
        // visible.
        SoftKeyboardHelper.attach(this, new SoftKeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                scrollToInput();
            }
        });
        RecyclerView typeView = findViewById(R.id.rv_complain_type);
        typeAdapter = new ComplainAdapter();
        typeView.setLayoutManager(new LinearLayoutManager(this));
        typeView.setAdapter(typeAdapter);
        RecyclerView imgView = findViewById(R.id.rv_img);
        // Selected images are shown in a 4-column grid.
        imgView.setLayoutManager(new GridLayoutManager(this, 4));
        imgView.setAdapter(imageAdapter = new ImgSelectedAdapter());
        imageAdapter.setListener(new ImgSelectedAdapter.ImageSelectionListener() {
            @Override
            public void onDeleteClick(int position, String path) {
                // Removal is passed to the view model with both the position and the path, and the
                // observer then redraws the grid.
                viewModel.removeImage(position, path);
            }

            @Override
            public void onAddClick() {
                // The picker opens only from the grant callback, so it does not appear without
                // write-storage permission.
                PermissionHelper.requestWriteStorage(ComplainsActivity.this, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        pickImages();
                    }
                });
            }
        });
        gameContainer = findViewById(R.id.v_game);
        gameName = findViewById(R.id.tv_game);
        contactContainer = findViewById(R.id.v_contact);
        contactInput = findViewById(R.id.et_contact);
        tipView = findViewById(R.id.v_tip);
        loadingView = findViewById(R.id.v_loading);
        retryView = findViewById(R.id.v_retry);
        retryView.setOnClickListener(this);
        // Type 11 shows the game row and the contact field and makes the game name clickable. Any
        // other type hides both fields.
        if (isGameComplain()) {
            gameContainer.setVisibility(View.VISIBLE);
            gameName.setText(gameTitle);
            contactContainer.setVisibility(View.VISIBLE);
            gameName.setOnClickListener(this);
        } else {
            gameContainer.setVisibility(View.GONE);
            contactContainer.setVisibility(View.GONE);
        }
    }

    private NestedScrollView scrollView;
    private View contentView;

    private void scrollToInput() {
        // Before the first layout the height is 0, so the call re-posts itself until the view has
        // a size.
        if (scrollView.getHeight() == 0) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollToInput();
                }
            });
        } else {
            // Scrolls by how much the content overflows the viewport. Example: content 1500 and
            // viewport 1000 scroll by 500, while content 800 gives max(0, -200) = 0.
            scrollView.smoothScrollBy(0, Math.max(0, contentView.getHeight() - scrollView.getHeight()));
        }
    }

    private void observeData() {
        viewModel.getImages().observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> strings) {
                onImages(strings);
            }

            public void onImages(List<String> strings) {
                imageAdapter.setImages(strings);
            }
        });
        viewModel.getLoadingMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                onLoadingMessage(s);
            }

            public void onLoadingMessage(String message) {
                // A null or empty message dismisses the loading dialog, and any other text shows
                // it.
                if (TextUtils.isEmpty(message)) {
                    getLoadingHelper().dismissLoading();
                } else {
                    getLoadingHelper().showLoading(message);
                }
            }
        });
        viewModel.getLoadState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                onLoadState(integer);
            }

            public void onLoadState(Integer integer) {
                if (integer == null) {
                    return;
                }
                // State 1 hides the tip panel. States 2 and 6 swap the loading view for the retry
                // view inside a visible panel. Any other value leaves the views unchanged.
                switch (integer.intValue()) {
                    case 1:
                        tipView.setVisibility(View.GONE);
                        break;
                    case 2:
                    case 6:
                        loadingView.setVisibility(View.GONE);
                        retryView.setVisibility(View.VISIBLE);
                        tipView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        viewModel.getData().observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> strings) {
                onReasons(strings);
            }

            public void onReasons(List<String> strings) {
                typeAdapter.setItems(strings);
            }
        });
        viewModel.getSendResult().observe(this, new Observer<SendContentResult>() {
            @Override
            public void onChanged(SendContentResult sendContentResult) {
                onSendResult(sendContentResult);
            }

            public void onSendResult(SendContentResult result) {
                if (result == null) {
                    return;
                }
                TrackReporter.trackResult(TrackReporter.findDecorView(ComplainsActivity.this), result);
                // The result is tracked before the screen closes. On failure the form stays open
                // with its input intact.
                if (result.success) {
                    finish();
                }
            }
        });
        viewModel.getGameInfo().observe(this, new Observer<GameInfo>() {
            @Override
            public void onChanged(GameInfo gameInfo) {
                onGameInfo(gameInfo);
            }

            public void onGameInfo(GameInfo info) {
                // With no game info, the package, title and label all become empty strings, and
                // the next submit sends that empty package.
                if (info == null) {
                    pkgName = "";
                    gameTitle = "";
                    gameName.setText("");
                } else {
                    gameName.setText(info.name);
                    pkgName = info.pkgName;
                    gameTitle = info.name;
                }
            }
        });
    }

    /**
     * Resets the panel to its loading look. It is used for the first load and by the retry view.
     */
    private void startLoading() {
        retryView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.VISIBLE);
        viewModel.loadData();
    }

    private void submitComplaint() {
        int selectedPosition = typeAdapter.getSelectedPosition();
        int count = typeAdapter.getItemCount();
        // Same selection check as getSelectedReason. Example: with 5 reasons, position 4 is the
        // typed-in entry and needs non-empty text.
        if (selectedPosition < 0 || selectedPosition >= count) {
            Toast.makeText(this, R.string.comment_complaint_select_reason, Toast.LENGTH_SHORT).show();
            return;
        }
        // the last item means the reason is typed in by the user
        boolean manual = selectedPosition == count - 1;
        if (manual && TextUtils.isEmpty(reasonInput.getText())) {
            Toast.makeText(this, R.string.input_comment_complaint_reason, Toast.LENGTH_SHORT).show();
            return;
        }
        if (UserPreferenceHelper.ensureLoggedIn(this)) {
            // Both the adapter's item and the typed text are sent, whichever reason was picked.
            // The contact text is read even when its field is hidden.
            viewModel.submitComplain(complainData, typeAdapter.getSelectedItem(), reasonInput.getText().toString(), pkgName, String.valueOf(contactInput.getText()));
            View view = TrackReporter.findDecorView(this);
            // Tracking is skipped when no decor view is found, but the complaint has already been
            // sent by then.
            if (view != null) {
                ViewTracker.trackClickByName(view, "举报按钮");
                TrackReporter.trackView(view);
            }
        }

    }

    private String getSelectedReason() {
        int selectedPosition = typeAdapter.getSelectedPosition();
        int count = typeAdapter.getItemCount();
        // With no valid selection, a fixed placeholder string is returned so that tracking always
        // gets some value.
        if (selectedPosition < 0 || selectedPosition >= count) {
            return "未知";
        }
        boolean manual = selectedPosition == count - 1;
        return manual ? reasonInput.getText().toString() : typeAdapter.getSelectedItem();
    }

    @Override
    public void onClick(View v) {
        // The tap is recorded before the fast-click guard, so dropped taps are still tracked.
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        if (v == submitButton) {
            submitComplaint();
        } else if (v == retryView) {
            startLoading();
        } else if (v == gameName) {
            // The chosen game comes back through the view model's game info, which the observer
            // above applies.
            SelectComplainGameDialog.newInstance().showDialog(getSupportFragmentManager());
        }
    }

    /**********************************************************************************************
     * img
     **********************************************************************************************/

    private ActivityLoadingHelper loadingHelper;
    private View gameContainer;
    private TextView gameName;
    private View contactContainer;
    private EditText contactInput;
    private View tipView;
    private View loadingView;
    private View retryView;

    /**
     * The helper is created on first use.
     */
    public ActivityLoadingHelper getLoadingHelper() {
        if (loadingHelper == null) {
            loadingHelper = new ActivityLoadingHelper(this);
        }
        return loadingHelper;
    }

    private void pickImages() {
        List<String> images = viewModel.getImages().getValue();
        // The picker allows at most 3 images, and the count used is one less than the list's size.
        // Example: a list of 3 entries gives a count of 2, so one more image may be picked. A null
        // list allows up to 3.
        int count = images == null ? 0 : images.size() - 1;
        if (count < 3) {
            if (photoCallback == null) {
                // One image engine is created lazily and reused for later picks.
                photoCallback = new GlideEngine();
            }
            PhotoSelector.from(this)
                    .choose(PhotoSpec.ofImage())
                    .countable(true)
                    .theme(R.style.Matisse_Theme)
                    .spanCount(3)
                    .showPreview(true)
                    .maxSelectable(3 - count)
                    .addFilter(PhotoFilters.getOversizeFilter())
                    .imageEngine(photoCallback)
                    .forResult(1);
        } else {
            ToastUtil.showToast(this, "最多添加三张图片");
        }
    }

    private ImageEngine photoCallback;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Paths are added only for an OK result with data and request code 1. The super call runs
        // in every case.
        if (data != null) {
            if (resultCode == RESULT_OK) {
                if (requestCode == 1) {
                    List<String> items = PhotoSelector.obtainPathResult(data);
                    viewModel.addImages(items);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the screen loses focus.
        SoftKeyboardHelper.hideKeyboard(this);
    }

    /**********************************************************************************************
     * 打點
     **********************************************************************************************/

    // complain type 11 shows the game and contact fields
    private boolean isGameComplain() {
        return complainData != null && complainData.getComplainType() == 11;
    }

    @Override
    public void trackParams(TrackParams params) {
        params.setPageName("举报页");
        // The reason sent here comes from getSelectedReason, so it can be the placeholder when
        // nothing is selected.
        TrackReporter.fillComplainParams(params, complainData, getSelectedReason());
    }

}
