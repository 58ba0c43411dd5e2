/*
 * Shows a settings screen whose list has two rows, swipe direction and coverage, each displaying
 * its stored choice. Tapping a row opens an in-layout overlay panel with three radio buttons and
 * disables the list. submit and submit2 read the choice from the clicked view's numeric tag. They
 * write it into the static SwipeConfig fields, call SwipeServicer.refresh, persist it to
 * preferences and update the label of the row that was tapped. Choosing coverage 0 from coverage 2
 * can instead open a dialog that leads to the usage-access settings. On destroy, the swipe UI is
 * restarted fully if the direction changed, or otherwise just re-enabled.
 */
package com.galtenor.kxqp.swipe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.swipe.util.ResourceHelper;

import java.util.ArrayList;

public class FasterActivity extends Activity {

    Context context;
    /**
     * Shared scratch value for every getIdentifier lookup, including those in the adapter's
     * getView. It holds only the latest result, and 0 means the resource was not found.
     */
    private int lastResourceId;
    /**
     * Request code passed with the usage-access settings intent from the stand dialog.
     */
    private final int REQUEST_USAGE_ACCESS = 314;

    private Dialog standDialog;

    /**
     * The value label of the most recently tapped row. It is set in the row click handler before a
     * panel opens, and submit and submit2 write the new choice into it.
     */
    private TextView selectedText;
    //滑动方向dialog
    private View folderDialog;
    /**
     * Overlay panel for coverage. Like folderDialog it is a view in the activity layout that is
     * shown and hidden, not a separate window.
     */
    private View folderDialog2;
    private ListView listView;

    /**
     * The list indexes match the SwipeConfig values and the label arrays. The order of the add
     * calls in the init methods fixes this mapping, so index 0 is the first button added.
     */
    ArrayList<RadioButton> directionButtons = new ArrayList<>();
    ArrayList<RadioButton> coverageButtons = new ArrayList<>();
    /**
     * Resource names for the two row titles; the array's length sets the row count in the adapter.
     */
    private String[] itemNames = {"area_position", "area_enable_trigger"};
    private String[] directionLabels = {"bottom_left", "bottom_right", "bottom_left_right"};
    private String[] coverageLabels = {"desktop", "desktop_apps", "disable"};
    private int radioDrawableId;
    /**
     * Set by submit whenever a chosen direction differs from the current one; onDestroy reads it
     * to pick a full restart.
     */
    private boolean directionChanged = false;
    private boolean initialized = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The no-title feature must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(ResourceHelper.getLayout(context, "ly_faster_group"));

        // When the drawable is missing this is 0, and the radio buttons keep their default button
        // drawable.
        radioDrawableId = context.getResources().getIdentifier("dr_radio", "drawable", context.getPackageName());

        // The panels and their button lists are built before the list gets its adapter, so a row
        // click always finds the buttons it checks.
        initBackButton();
        //滑动方向提示弹窗页面
        initDirectionDialog();
        //覆盖范围提示弹窗页面
        initCoverageDialog();

        lastResourceId = getResources().getIdentifier("lv_faster", "id", getPackageName());
        // getIdentifier returns 0 for a missing id; in that case the list setup is skipped and
        // listView stays null.
        if(lastResourceId != 0){
            listView = (ListView) findViewById(lastResourceId);

            lastResourceId = getResources().getIdentifier("dr_lv_selector2", "drawable", getPackageName());
            if(lastResourceId != 0){
                Drawable divider = getResources().getDrawable(lastResourceId);
                listView.setDivider(divider);
                listView.setDividerHeight(1);
            }
            listView.setAdapter(new FasterAdapter());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SwipeView.startSwipeService is called with false on every resume, not only on first
        // creation.
        SwipeView.startSwipeService(this, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A direction change needs the heavier startSwipeMain restart; otherwise
        // setSwipeView(true) is enough.
        if(directionChanged){
            SwipeView.startSwipeMain(this, true, true, false);
        }else{
            SwipeView.setSwipeView(true);
        }
    }

    private void initDirectionDialog(){
        lastResourceId = context.getResources().getIdentifier("ll_folder_dialog", "id", context.getPackageName());
        if(lastResourceId != 0){
            folderDialog = findViewById(lastResourceId);

            View dialog = findViewById(getResources().getIdentifier("ll_dialog", "id", getPackageName()));
            lastResourceId = getResources().getIdentifier("dr_border_dialog", "drawable", getPackageName());
            if(lastResourceId != 0) Versioning.setBackgroundDrawable(lastResourceId,dialog, getResources());

            lastResourceId = context.getResources().getIdentifier("bottom_left", "id", context.getPackageName());
            // Add order fixes the index mapping: 0 bottom_left, 1 bottom_right, 2
            // bottom_left_right, matching directionLabels and the tags handled in submit.
            directionButtons.add(((RadioButton)findViewById(lastResourceId)));

            lastResourceId = context.getResources().getIdentifier("bottom_right", "id", context.getPackageName());
            directionButtons.add(((RadioButton)findViewById(lastResourceId)));

            lastResourceId = context.getResources().getIdentifier("bottom_left_right", "id", context.getPackageName());
            directionButtons.add(((RadioButton)findViewById(lastResourceId)));

            for(int i=0; i < directionButtons.size(); i++){
                directionButtons.get(i).setTypeface(ResourceHelper.getTypeface(context));
                if(radioDrawableId != 0) directionButtons.get(i).setButtonDrawable(radioDrawableId);
            }
            // SwipeConfig.swipeDirection is used directly as a list index, so it must be 0 to 2
            // here.
            directionButtons.get(SwipeConfig.swipeDirection).setChecked(true);
        }
    }

    private void initCoverageDialog(){
        lastResourceId = context.getResources().getIdentifier("ll_folder_dialog2", "id", context.getPackageName());
        if(lastResourceId != 0){
            folderDialog2 = findViewById(lastResourceId);

            View dialog = findViewById(getResources().getIdentifier("ll_dialog2", "id", getPackageName()));
            lastResourceId = getResources().getIdentifier("dr_border_dialog", "drawable", getPackageName());
            if(lastResourceId != 0) Versioning.setBackgroundDrawable(lastResourceId,dialog, getResources());

            lastResourceId = context.getResources().getIdentifier("rb_desktop", "id", context.getPackageName());
            // The first id is "rb_desktop", not the label name; the indexes 0 to 2 still line up
            // with coverageLabels and the coverage values.
            coverageButtons.add(((RadioButton)findViewById(lastResourceId)));

            lastResourceId = context.getResources().getIdentifier("desktop_apps", "id", context.getPackageName());
            coverageButtons.add(((RadioButton)findViewById(lastResourceId)));

            lastResourceId = context.getResources().getIdentifier("disable", "id", context.getPackageName());
            coverageButtons.add(((RadioButton)findViewById(lastResourceId)));

            for(int i=0; i < coverageButtons.size(); i++){
                coverageButtons.get(i).setTypeface(ResourceHelper.getTypeface(context));
                if(radioDrawableId != 0) coverageButtons.get(i).setButtonDrawable(radioDrawableId);
            }
            coverageButtons.get(SwipeConfig.coverage).setChecked(true);
        }
    }

    private void initBackButton(){
        lastResourceId = getResources().getIdentifier("ib_back", "id", getPackageName());
        // getIdentifier yields 0 when absent, so > 0 has the same effect as the != 0 checks used
        // elsewhere.
        if(lastResourceId > 0){
            ImageButton backButton = (ImageButton) findViewById(lastResourceId);
            lastResourceId = getResources().getIdentifier("button_back", "drawable", getPackageName());
            if(lastResourceId > 0) backButton.setImageDrawable(getResources().getDrawable(lastResourceId));
            backButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    finish();
                    // The keyboard is hidden with the clicked view's window token after finish()
                    // has been requested. CUPCAKE is API level 3.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.CUPCAKE) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });
        }
    }

    //覆盖范围提示弹窗
    public void submit2(View view){
        // The tag must be the string "0", "1" or "2". Other numbers fall through the switch but
        // are still saved and then used as an index into coverageLabels.
        int which = Integer.parseInt((String) view.getTag());
        switch (which){
            case 0:
                int mode = SmtServService.appMode;
                // Trace: stored coverage 2, appMode 2 and no usage stats, then the user picks 0.
                // The permission dialog opens, the panel closes and the method returns early.
                // Coverage stays 2, nothing is persisted and the row label is unchanged.
                if (SwipeConfig.coverage == 2 && mode == 2 && GameUtil.getUsageStats(context) == null) {
                    String name = context.getPackageName();
                    int lastResourceId = context.getResources().getIdentifier("usage_pemission_grant","string", name);
                    int appNameId = context.getResources().getIdentifier("app_name", "string", name);
                    String app_name = context.getString(appNameId);
                    // usage_pemission_grant is a format string filled with the app name.
                    String content = context.getResources().getString(lastResourceId,app_name);
                    int settingStrId = context.getResources().getIdentifier("setting","string", name);
                    String settingStr = context.getResources().getString(settingStrId);
                    int mCancelStrId = context.getResources().getIdentifier("chose_cancel", "string", name);
                    String chose_cancel = context.getResources().getString(mCancelStrId);
                    // Type 0 is the only type showStandDialog builds, and true lets a touch
                    // outside dismiss it.
                    showStandDialog(0, true, content, settingStr, chose_cancel);
                    if(folderDialog2 != null){
                        folderDialog2.setVisibility(View.GONE);
                        listView.setEnabled(true);
                    }
                    return;
                } else {
                    SwipeConfig.coverage = 0;
                    SwipeServicer.refresh(context);
                }
                break;
            case 1:
                SwipeConfig.coverage = 1;
                SwipeServicer.refresh(context);
                break;
            case 2:
                SwipeConfig.coverage = 2;
                SwipeServicer.refresh(context);
                break;
        }
        // commit writes synchronously, so the value is stored before the label changes and before
        // any later onDestroy restart reads it.
        SwipeConfig.getPreferences(context).edit().putInt("Coverage", SwipeConfig.coverage).commit();

        if(folderDialog2 != null){
            folderDialog2.setVisibility(View.GONE);
            listView.setEnabled(true);
        }

        // The label text is looked up by coverage index, so it reflects the value actually stored,
        // not the tag when the early return was taken.
        selectedText.setText(ResourceHelper.getString(context, coverageLabels[SwipeConfig.coverage]));
    }

    //滑动方向提示弹窗
    public void submit(View view){
        int which = Integer.parseInt((String) view.getTag());
        // Once set, the flag stays true for this activity instance even if a later submit restores
        // the old direction.
        if(SwipeConfig.swipeDirection != which) directionChanged = true;
        switch (which){
            case 0:
                SwipeConfig.swipeDirection = 0;
                SwipeServicer.refresh(context);
                Log.d("Tongjisdk2", "461||1||3||" + null + "||" + null);
                break;
            case 1:
                SwipeConfig.swipeDirection = 1;
                SwipeServicer.refresh(context);
                Log.d("Tongjisdk2", "461||2||3||" + null + "||" + null);
                break;
            case 2:
                SwipeConfig.swipeDirection = 2;
                SwipeServicer.refresh(context);
                Log.d("Tongjisdk2", "461||3||3||" + null + "||" + null);
                break;
        }
        // The direction is persisted on every submit, including when it did not change.
        SwipeConfig.getPreferences(context).edit().putInt("swipe_direction", SwipeConfig.swipeDirection).commit();
        if(folderDialog != null){
            folderDialog.setVisibility(View.GONE);
            listView.setEnabled(true);
        }

        selectedText.setText(ResourceHelper.getString(context, directionLabels[SwipeConfig.swipeDirection]));
    }

    @Override
    public void onBackPressed() {
        // Back closes the direction panel first, then the coverage panel, and only leaves the
        // activity when neither is visible.
        if(folderDialog.getVisibility() == View.VISIBLE) {
            folderDialog.setVisibility(View.GONE);
            listView.setEnabled(true);
        } else if(folderDialog2.getVisibility() == View.VISIBLE) {
            folderDialog2.setVisibility(View.GONE);
            listView.setEnabled(true);
        } else
            super.onBackPressed();
    }

    class FasterAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return itemNames.length;
        }

        @Override
        public Object getItem(int position) {
            // No item objects are needed, because rows carry their position in the view tag.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and its labels and tag are filled from scratch.
            ViewGroup viewItem = (ViewGroup) ResourceHelper.getLayout(context, "faster_item");
            TextView label = null;
            String[] strArray = {};
            int index = 0;
            lastResourceId = context.getResources().getIdentifier("tx", "id", context.getPackageName());
            if(lastResourceId != 0){
                label = (TextView) viewItem.findViewById(lastResourceId);
                label.setTypeface(ResourceHelper.getTypeface(context));
                String labelName = ResourceHelper.getString(context, itemNames[position]);
                label.setText(labelName);
            }
            // Rendering reloads the stored value into the static SwipeConfig field, so the row
            // label and the in-memory setting agree with preferences.
            if(position == 0){
                strArray = directionLabels;
                SwipeConfig.swipeDirection = SwipeConfig.getPreferences(context).getInt("swipe_direction", SwipeConfig.swipeDirection);
                index = SwipeConfig.swipeDirection;
            }else if(position == 1){
                strArray = coverageLabels;
                SwipeConfig.coverage = SwipeConfig.getPreferences(context).getInt("Coverage", SwipeConfig.coverage);
                index = SwipeConfig.coverage;
            }
            lastResourceId = context.getResources().getIdentifier("tx2", "id", context.getPackageName());
            if(lastResourceId != 0 && strArray != null){
                label = (TextView) viewItem.findViewById(lastResourceId);
                label.setText(ResourceHelper.getString(context, strArray[index]));
            }
            // The position is boxed as an Integer tag and unboxed by the (int) cast in the click
            // handler.
            viewItem.setTag(position);
            final TextView mLabel = label;
            viewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    // Row taps are ignored while either panel is open; the list is also disabled
                    // then.
                    if(folderDialog.getVisibility() != View.VISIBLE && folderDialog2.getVisibility() != View.VISIBLE){
                        selectedText = mLabel;
                        int which = (int) view.getTag();
                        switch(which){
                            case 0:
                                // The stored value is reread so the matching radio button is
                                // checked before the panel appears.
                                SwipeConfig.swipeDirection = SwipeConfig.getPreferences(context).getInt("swipe_direction", SwipeConfig.swipeDirection);
                                directionButtons.get(SwipeConfig.swipeDirection).setChecked(true);
                                if(folderDialog != null){
                                    folderDialog.setVisibility(View.VISIBLE);
                                    // Only the open panel's buttons are made clickable, so radio
                                    // buttons in the hidden panel cannot trigger a submit.
                                    setButtonsClickable(true, false);
                                    listView.setEnabled(false);
                                }
                                break;
                            case 1:
                                SwipeConfig.coverage = SwipeConfig.getPreferences(context).getInt("Coverage", SwipeConfig.coverage);
                                coverageButtons.get(SwipeConfig.coverage).setChecked(true);
                                if(folderDialog2 != null){
                                    folderDialog2.setVisibility(View.VISIBLE);
                                    setButtonsClickable(false, true);
                                    listView.setEnabled(false);
                                }
                                break;
                        }
                    }
                }

                private void setButtonsClickable(boolean clickable1, boolean clickable2){
                    for(int i=0; i < directionButtons.size(); i++){
                        directionButtons.get(i).setClickable(clickable1);
                    }
                    for(int i=0; i < coverageButtons.size(); i++){
                        coverageButtons.get(i).setClickable(clickable2);
                    }
                }
            });
            return viewItem;
        }
    }

    public void showStandDialog(final int type, boolean bool, String content, String sureStr, String cancelStr){
        // The dialog is built only while standDialog is null. Each dismiss path resets it to null,
        // so the next call rebuilds it with the new text. Calls with any type other than 0 do
        // nothing.
        if(type == 0 && standDialog == null){
            String name = context.getPackageName();
            int lastResourceId = context.getResources().getIdentifier("ly_stand_dialog","layout", name);
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup viewGroup = (ViewGroup) inflater.inflate(lastResourceId, null);

            View dialog = viewGroup.findViewById(context.getResources().getIdentifier("std_ll_dialog", "id", name));
            lastResourceId = context.getResources().getIdentifier("dr_border_dialog", "drawable", name);
            if(lastResourceId != 0) Versioning.setBackgroundDrawable(lastResourceId, dialog, context.getResources());

            TextView titleText = ((TextView)viewGroup.findViewById(context.getResources().getIdentifier("std_tx_title", "id", name)));
            int appNameId = context.getResources().getIdentifier("app_name", "string", name);
            String app_name = context.getResources().getString(appNameId);
            titleText.setText(app_name);

            TextView contentText = ((TextView)viewGroup.findViewById(context.getResources().getIdentifier("std_tx_message", "id", name)));
            contentText.setText(content);

            lastResourceId = context.getResources().getIdentifier("std_bt_sure","id",name);
            if(lastResourceId != 0){
                View button = viewGroup.findViewById(lastResourceId);
                // A null label hides the button instead of wiring it up.
                if(sureStr != null){
                    button.setVisibility(View.VISIBLE);
                    if(button instanceof TextView){
                        ((TextView)button).setText(sureStr);
                    }
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            if(type == 0) {
                                try {
                                    // Opens the system usage-access screen. Any exception, such as
                                    // no activity to handle the action, is swallowed, and the
                                    // dialog is dismissed either way.
                                    Intent intent = new Intent(
                                            "android.settings.USAGE_ACCESS_SETTINGS");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivityForResult(intent,
                                            REQUEST_USAGE_ACCESS);
                                } catch (Exception e) {

                                }
                                if (standDialog != null && standDialog.isShowing()) {
                                    standDialog.dismiss();
                                    standDialog = null;
                                }
                            }
                        }
                    });
                }else{
                    button.setVisibility(View.GONE);
                }
            }

            lastResourceId = context.getResources().getIdentifier("std_bt_cancel","id",name);
            if(lastResourceId != 0){
                View button2 = viewGroup.findViewById(lastResourceId);
                if(cancelStr != null){
                    button2.setVisibility(View.VISIBLE);
                    if(button2 instanceof TextView) ((TextView)button2).setText(cancelStr);
                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            if(type == 0){
                                if(standDialog != null && standDialog.isShowing()){
                                    standDialog.dismiss();
                                    standDialog = null;
                                }
                            }
                        }
                    });
                }else{
                    button2.setVisibility(View.GONE);
                }
            }
            viewGroup.setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier("transparent", "color", name)));

            Window window = null;
            int themeId = context.getResources().getIdentifier("pay_custom_dialog_theme", "style", name);
            // The outer guard already restricts this block to type 0, so window is always set
            // before it is used below.
            if(type == 0){
                standDialog = new Dialog(context, themeId);
                standDialog.setContentView(viewGroup);
                standDialog.setCanceledOnTouchOutside(bool);
                // With bool false, touching outside does not cancel, so back is caught here to
                // dismiss the dialog and clear the field; other keys pass through.
                if(!bool){
                    standDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if(keyCode == KeyEvent.KEYCODE_BACK){
                                if(standDialog != null && standDialog.isShowing()) {
                                    standDialog.dismiss();
                                    standDialog = null;
                                }
                                return true;
                            }
                            return false;
                        }
                    });
                }
                window = standDialog.getWindow();
            }

            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            // The dialog window is stretched to the full display size, leaving the inflated layout
            // with its transparent background to handle positioning.
            params.width = ((WindowManager)(viewGroup.getContext().getSystemService(Context.WINDOW_SERVICE)))
                    .getDefaultDisplay().getWidth();
            params.height = ((WindowManager)(viewGroup.getContext().getSystemService(Context.WINDOW_SERVICE)))
                    .getDefaultDisplay().getHeight();
            window.setAttributes(params);

        }
        if(type == 0){
            // show is skipped if the dialog is already on screen, so repeated calls don't stack.
            if(standDialog != null && !standDialog.isShowing()) standDialog.show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is passed to Tracker before the normal dispatch, whose result is returned
        // unchanged.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
