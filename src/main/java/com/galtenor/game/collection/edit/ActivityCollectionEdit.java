/*
 * Lets the user edit a collection's cover, title, introduction and private flag, then save them.
 * The screen reads the collection id from the launching intent and asks the presenter to load the
 * details, which fill the views. A picked cover is rounded and kept as a bitmap, the title is
 * edited in a dialog that strips certain characters, and saving hands all values to the presenter.
 * Presenter callbacks report the loaded details, the uploaded cover URL and the save result; a
 * successful save closes the screen and posts an update event.
 */
package com.galtenor.game.collection.edit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.glide.ImageLoader;
import com.galtenor.game.collection.R;
import com.galtenor.game.collection.base.BasePresenter;
import com.galtenor.game.collection.base.GSBaseActivity;
import com.galtenor.game.collection.bean.CollectionDetailBean;
import com.galtenor.game.collection.bus.EventBus2;
import com.galtenor.game.collection.event.DetailUpdatedEvent;
import com.galtenor.game.collection.router.main.MainRouterHolder;
import com.galtenor.game.collection.util.DensityUtils;
import com.galtenor.kxqp.gs.view.other.SwitchButton;

import io.github.prototypez.service.main.IImagePickerCallback;

public class ActivityCollectionEdit extends GSBaseActivity implements CollectionEditContract.EditView {
    private long collectionId;
    /**
     * Rounded copy of the picked cover; stays null until a cover is picked, and save() treats null
     * as "cover unchanged".
     */
    private Bitmap coverBitmap;
    /**
     * URL reported by the presenter after a cover upload; stays null when no new cover was
     * uploaded, and is sent as-is in the update event.
     */
    private String coverUrl;

    /**
     * Details as loaded; save() compares the edited values against it and does nothing while it is
     * null.
     */
    private CollectionDetailBean collectionDetail;
    private ImageView backView;
    private TextView titleView;
    private ViewGroup coverLayout;
    private ImageView iconView;
    private ViewGroup titleLayout;
    private TextView titleText;
    private EditText introEdit;
    private TextView countText;
    private SwitchButton privateSwitch;
    private Button saveButton;

    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    /**
     * Starts the editor for one collection; the id travels under the same "KEY_CID" extra that
     * loadCollection() reads back.
     */
    public static void start(Activity activity, long collectionId) {
        Intent intent = new Intent(activity, ActivityCollectionEdit.class);
        intent.putExtra("KEY_CID", collectionId);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.collection_activity_collection_info_edit;
    }

    @Override
    public void singleClick(View v) {
        // The tag is the Integer set in initViews(): 0 back, 1 cover area, 2 title text, 3 save
        // button.
        int tag = (int) v.getTag();
        switch (tag) {
            case 0://关闭
                finish();
                break;
            case 1://封面
                pickCover();
                break;
            case 2://标题
                showTitleDialog();
                break;
            case 3://保存
                save();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the presenter field that loadCollection() casts is already
        // in place.
        loadCollection();
    }

    @Override
    protected void initViews() {
        backView = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        coverLayout = (ViewGroup) findViewById(R.id.layout_cover);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        titleLayout = (ViewGroup) findViewById(R.id.layout_collection_title);
        titleText = (TextView) findViewById(R.id.tv_collection_title);
        introEdit = (EditText) findViewById(R.id.edt_introduction);
        countText = (TextView) findViewById(R.id.tv_count);
        privateSwitch = (SwitchButton) findViewById(R.id.btn_switch);
        saveButton = (Button) findViewById(R.id.btn_save);

        titleView.setText(R.string.collection_info_edit_title);

        // These tags drive the switch in singleClick().
        backView.setTag(0);
        coverLayout.setTag(1);
        titleText.setTag(2);
        saveButton.setTag(3);

        backView.setOnClickListener(this);
        coverLayout.setOnClickListener(this);
        titleText.setOnClickListener(this);
        saveButton.setOnClickListener(this);


        introEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateIntroCount();
            }
        });
        // Fills the counter once for the empty field, before any text change fires the watcher.
        updateIntroCount();
    }

    private void loadCollection() {
        // A missing extra reads as 0, so both a missing and a non-positive id close the screen
        // with a toast.
        collectionId = getIntent().getLongExtra("KEY_CID", 0);
        if (collectionId <= 0) {
            Toast.makeText(context, R.string.collection_info_edit_collection_not_exist, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ((CollectionEditContract.EditPresenter) presenter).loadDetail(collectionId);
        }
    }

    public CollectionEditPresenter buildPresenter() {
        return new CollectionEditPresenter(context, this);
    }

    @Override
    public void onCollectionLoaded(boolean success, CollectionDetailBean detail) {
        // On failure nothing changes: the views stay empty, save stays disabled, and
        // collectionDetail stays null so save() returns early.
        if (success && detail != null) {
            collectionDetail = detail;
            ImageLoader.with(this).load(detail.cover).roundedCorners(12).placeholder(R.drawable.collection_icon_default).into(iconView);
            titleText.setText(detail.title);
            introEdit.setText(detail.introduction);
            // The bean stores privacy as an int; 1 means private.
            privateSwitch.setChecked(detail.isPrivate == 1);
            saveButton.setEnabled(true);
        }
    }

    private void updateIntroCount() {
        String formation = getString(R.string.collection_info_edit_introduction_limit);
        // The format string takes the current introduction length, e.g. 37 typed characters fill
        // its placeholder with 37.
        countText.setText(String.format(formation, introEdit.getText().toString().length()));
    }

    private void pickCover() {
        MainRouterHolder.mainRouter.invokeCustomImagePicker(context, new IImagePickerCallback() {
            @Override
            public void onPickResult(boolean isSuccess, String message, Bitmap result) {
                if (isSuccess) {
                    // The rounded copy is drawn before the picked bitmap is recycled, since the
                    // shader still reads from it while drawing.
                    Bitmap roundBitmap = makeRounded(result);
                    // The earlier cover is recycled so only the latest pick stays in memory.
                    if (coverBitmap != null) {
                        coverBitmap.recycle();
                        coverBitmap = null;
                    }
                    if(result != null){
                        result.recycle();
                    }
                    coverBitmap = roundBitmap;
                    iconView.setImageBitmap(coverBitmap);
                } else {
                    Log.d(TAG, "onFailed = " + message);
                    Toast.makeText(context, "选取照片失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Copies the bitmap at the same size with 12 dp corners, converted to pixels for this screen.
     * Returns null for a null input, which leaves coverBitmap null.
     */
    private Bitmap makeRounded(Bitmap original) {
        if (original == null) return null;
        // draw onto a transparent bitmap so the corners outside the round rect stay clear
        Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, result.getWidth(), result.getHeight());
        canvas.drawRoundRect(rectF, DensityUtils.dpToPx(context, 12f), DensityUtils.dpToPx(context, 12f), paint);
        return result;
    }

    private void showTitleDialog() {

        final Dialog dialog = new Dialog(context, R.style.collection_pop_custom_dialog_theme);
        int layoutRes = R.layout.collection_dialog_edit_title;
        dialog.setCanceledOnTouchOutside(false);
        if (layoutRes != 0) {
            dialog.getWindow().setContentView(layoutRes);
        }

        EditText edt_title = (EditText) dialog.findViewById(R.id.edt_title);
        // Limits the title to 20 characters while typing.
        edt_title.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        edt_title.setText(titleText.getText());
        edt_title.setSelection(edt_title.getText().length());

        // Shows the keyboard 200 ms after the dialog is built rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(edt_title);
            }
        }, 200);
        //过滤操作   ::" ' ; `
        edt_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only when the text holds one of the five characters quote, apostrophe,
                // semicolon, backtick or colon.
                if (s.toString().contains("\"") || s.toString().contains("\'") || s.toString().contains(";") || s.toString().contains("`") || s.toString().contains(":")) {
                    int cursor = Math.max(0, Math.min(edt_title.getSelectionEnd(), s.length()));
                    // Counts the characters before the cursor that survive removal, so the cursor
                    // keeps its place: "ab;c" with the cursor after ";" gives prefix "ab;", kept
                    // 2.
                    int kept = s.subSequence(0, cursor).toString().replaceAll("[\"';`:]", "").length();
                    // setText fires this watcher again, so any other listed character still
                    // present is removed on that next pass.
                    edt_title.setText(stripInvalidChars(s));
                    // Clamped to the new length in case the stripped text is shorter than kept.
                    edt_title.setSelection(Math.min(kept, edt_title.getText().length()));
                    String prompt = getString(R.string.collection_info_edit_dialog_invalid_char);
                    if (!TextUtils.isEmpty(prompt)) {
                        Toast.makeText(context, prompt, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        edt_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Go action saves the title like the OK button does.
                if(actionId == EditorInfo.IME_ACTION_GO){
                    titleText.setText(edt_title.getText());
                    handleClick(titleText);
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Cancel clears only the dialog's field; the title on the screen keeps its old
                // text.
                edt_title.setText("");
                edt_title.setSelection(0);
                handleClick(v);
                dialog.dismiss();
            }
        });
        TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                titleText.setText(edt_title.getText());
                handleClick(titleText);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Removes every occurrence of the first listed character the text contains, checked in the
     * order quote, apostrophe, semicolon, backtick, colon; e.g. "a;b:c" becomes "ab:c".
     */
    private String stripInvalidChars(CharSequence str) {
        String temp = str.toString();
        if (str.toString().contains("\"")) {
            temp = str.toString().replace("\"", "");
        } else if (str.toString().contains("\'")) {
            temp = str.toString().replace("\'", "");
        } else if (str.toString().contains(";")) {
            temp = str.toString().replace(";", "");
        } else if (str.toString().contains("`")) {
            temp = str.toString().replace("`", "");
        } else if (str.toString().contains(":")) {
            temp = str.toString().replace(":", "");
        }
        return temp;
    }

    private void save() {
        // Nothing is saved until details have loaded.
        if(collectionDetail == null) return;
        String title = titleText.getText().toString();
        String intro = introEdit.getText().toString();
        int privateState = privateSwitch.isChecked() ? 1 : 0;
        // When no cover was picked and title, introduction and private state all match the loaded
        // details, only a "not modified" toast is shown.
        if (coverBitmap == null &&
                TextUtils.equals(title, collectionDetail.title) &&
                TextUtils.equals(intro, collectionDetail.introduction) &&
                privateState == (collectionDetail.isPrivate() ? 1 : 0)) {
            Toast.makeText(context, R.string.collection_info_edit_not_modified, Toast.LENGTH_SHORT).show();
            return;
        }

        ((CollectionEditContract.EditPresenter) presenter).saveCollection(collectionId, coverBitmap, title, intro, privateState);
    }

    @Override
    public void onCoverUploaded(boolean success, String coverUrl) {
        // On failure the presenter stops before updating the collection, so no save result
        // follows.
        if (success) {
            this.coverUrl = coverUrl;
        } else {
            Toast.makeText(this, R.string.collection_info_edit_upload_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSaveResult(boolean success) {
        if (success) {
            // The result and toast come before finish(), and the event is posted after it, reading
            // the views' final values; coverUrl is null when no new cover was uploaded.
            setResult(Activity.RESULT_OK);
            Toast.makeText(this, R.string.collection_info_edit_save_success, Toast.LENGTH_SHORT).show();
            finish();
            //收藏需要刷新
            EventBus2.getInstance().post(new DetailUpdatedEvent(collectionId, coverUrl, titleText.getText().toString(),introEdit.getText().toString(), privateSwitch.isChecked()));
        } else {
            Toast.makeText(this, R.string.collection_info_edit_save_failed, Toast.LENGTH_SHORT).show();
        }
    }
    public boolean isSwipeBackEnabled() {
        return true;
    }
    public boolean isImmersive() {
        return false;
    }
}
