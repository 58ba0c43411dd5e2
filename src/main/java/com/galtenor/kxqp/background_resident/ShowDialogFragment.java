/*
 * Full-screen dialog that shows an HTML message with go and cancel buttons. Tapping go plays a
 * numbered run of GIFs (0.gif, 1.gif and so on) from an asset folder or a filesystem folder, then
 * offers yes and no buttons. onAttach reads the fragment arguments, lists the GIF folder, loads
 * per-GIF play counts from config.prop and builds the intent that yes launches. onCreateView and
 * onViewCreated then build the UI and wire the buttons. Playback state lives in gifIndex, gifCount
 * and loopCount, which loadGif, the GifView end listener and the handler all share; each message 0
 * on the handler moves one GIF forward.
 */
package com.galtenor.kxqp.background_resident;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.background_resident.phone.AppLabelHelper;
import com.galtenor.kxqp.swipe.AppListHelper;
import com.galtenor.kxqp.swipe.GifView;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

public class ShowDialogFragment extends DialogFragment {
    private static final String TAG = "ShowDialogFragment";
    public DismissCallback callback;
    private String message;
    private GifView gifView;
    private final ArrayList<String> gifFiles = new ArrayList<>();
    private Context context;
    private String gifDir;
    private final Properties config = new Properties();
    /**
     * Set on the first go tap so the view stub is inflated only once; a ViewStub removes itself
     * from its parent when inflated, so a second inflate call would throw.
     */
    boolean gifStarted = false;
    /**
     * Counts every entry listed in the GIF folder, not only .gif files; loadGif tries the indexes
     * 0 to gifCount - 1 as "<index>.gif".
     */
    private int gifCount = 0;
    /**
     * Index of the GIF now playing or being looked for; resetGif sets it to 0, and both the
     * handler and loadGif (when a file is missing) move it forward.
     */
    private int gifIndex = 0;
    /**
     * Decides whether gifDir is read as an asset path or a filesystem path, both in onAttach and
     * in loadGif.
     */
    private boolean isAsset = true;
    /**
     * Replays already done of the current GIF, which the end listener compares with that GIF's
     * configured play count.
     */
    private int loopCount = 0;
    /**
     * File name of the last GIF that loaded, used as the key into config for its play count.
     */
    private String currentGif = "";
    private ViewGroup dialogContainer;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment; message 0 means move to the next GIF.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Drops any other pending advance, such as a tap on the GIF and an end callback
                // both queued, so each handled message moves the index by only one.
                removeMessages(0);
                gifIndex++;
                loadGif();
            }
        }
    };
    private Intent jumpIntent;
    private String gifFileName;
    private String propKey;
    private int layoutId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
        // context is already set here because onAttach runs before onCreate.
        setStyle(STYLE_NO_TITLE, SwipeResourceUtil.getIdOfStyle(context, "theme_dialog_no_title"));
    }

    @Override
    public void onStart() {
        super.onStart();
        final Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Turns off dimming behind the dialog; the layout itself covers the screen.
            attributes.dimAmount = 0f;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(TAG, "onAttach");
        context = getActivity();
        jumpIntent = new Intent();

        if (activity instanceof DismissCallback) {
            callback = (DismissCallback) activity;
        }
        Bundle arguments = getArguments();
        message = arguments.getString("tx_message");
        propKey = arguments.getString("keyOfProp");

        String parentPath = arguments.getString("girParentPath");
        // For example, parentPath "guide/a" gives gifDir "guide/a/gif" and a config file at
        // "guide/a/config.prop".
        gifDir = parentPath + "/gif";
        isAsset = arguments.getBoolean("is_asset", false);
        if (isAsset) {
            try {
                String[] gifFilesList = activity.getAssets().list(gifDir);
                gifCount = gifFilesList == null ? 0 : gifFilesList.length;
                gifFiles.clear();
                if (gifCount > 0) {
                    // subList(0, gifCount) spans the whole array, since gifCount is its length.
                    gifFiles.addAll(Arrays.asList(gifFilesList).subList(0, gifCount));
                }

                try {
                    try (InputStream in = context.getAssets().open(parentPath + "/config.prop")) {
                        // config maps a GIF file name to how many times it plays; if the file is
                        // missing, config stays empty and each GIF plays once.
                        config.load(in);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "e :" + e.getLocalizedMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "e: " + e.getLocalizedMessage());
            }
        } else {
            File dir = new File(gifDir);
            try {
                String[] gifFilesList = dir.list();
                gifCount = gifFilesList == null ? 0 : gifFilesList.length;
                gifFiles.clear();
                gifFiles.addAll(Arrays.asList(gifFilesList).subList(0, gifCount));

                try {
                    try (InputStream in = new FileInputStream(parentPath + "/config.prop")) {
                        config.load(in);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "e :" + e.getLocalizedMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "e: " + e.getLocalizedMessage());
            }
        }
        String packageName = arguments.getString("packageName");
        String activityName = arguments.getString("activityName");
        // The component is set only when both names are present; otherwise the intent depends on
        // the action alone, if one was given.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName)) {
            ComponentName componentName = new ComponentName(packageName, activityName);
            jumpIntent.setComponent(componentName);
        }

        String jumpAction = arguments.getString("jumpAction");
        if (!TextUtils.isEmpty(jumpAction)) {
            jumpIntent.setAction(jumpAction);
        }

        jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(TAG, "onActivityCreated");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Returning true for the back key consumes it, so back does not close the dialog.
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        Bundle arguments = getArguments();
        layoutId = arguments.getInt("layoutName", 0);
        View view = SwipeResourceUtil.getLayout(context, "notification_main");
        final Window window = getDialog().getWindow();
        if (window != null) {
            // Gravity on all four edges, a transparent background and MATCH_PARENT params below
            // let the view fill the whole dialog window.
            window.setGravity(Gravity.LEFT | Gravity.TOP | Gravity.RIGHT | Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        if (view != null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        super.onViewCreated(view, savedInstanceState);
        final ViewStub dynamicEffectStub = (ViewStub) getView().findViewById(SwipeResourceUtil.getId(context, "vs_dynamic_effect"));
        TextView goBtn = getView().findViewById(SwipeResourceUtil.getId(context, "bt_go"));

        final ViewGroup folderDialog = getView().findViewById(SwipeResourceUtil.getId(context, "ll_folder_dialog"));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity activity = getActivity();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The folder dialog's parent is sized to the display's pixel width and height so it covers
        // the screen.
        ViewGroup parent = (ViewGroup) folderDialog.getParent();
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        layoutParams.width = displayMetrics.widthPixels;
        layoutParams.height = displayMetrics.heightPixels;
        parent.setLayoutParams(layoutParams);

        TextView content = getView().findViewById(SwipeResourceUtil.getId(context, "tx_message"));
        // message is parsed as HTML, so tags in the "tx_message" argument render as formatting.
        content.setText(Html.fromHtml(message));

        TextView cancelBtn = getView().findViewById(SwipeResourceUtil.getId(context, "bt_vanish"));

        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);

                try {
                    if (!gifStarted) {
                        gifStarted = true;
                        //inflate view effect
                        dynamicEffectStub.inflate();
                        //init view effect
                        setupGifView();

                        // The first panel is hidden once the GIF area from the stub has taken its
                        // place.
                        folderDialog.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "e:" + e.getLocalizedMessage());
                }
            }
        });


        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);

                Log.i(TAG, "onClick----callBack: " + callback);
                // callback is set only when the host activity implements DismissCallback; it is
                // told before the dialog closes.
                if (callback != null) {
                    callback.onDismiss();
                }
                dismiss();
            }
        });

        int linearLayoutId = SwipeResourceUtil.getId(context, "ll_checkbox");
        if (linearLayoutId != 0) {
            final LinearLayout linearLayout = (LinearLayout) getView().findViewById(linearLayoutId);
            if (linearLayout != null) {
                // With no preference key there is nowhere to store the choice, so the checkbox row
                // is hidden.
                if (TextUtils.isEmpty(propKey)) {
                    linearLayout.setVisibility(View.GONE);
                    Log.v(TAG, "onViewCreated: " + propKey);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                    int checkBoxId = SwipeResourceUtil.getId(context, "cb_noToast");
                    if (checkBoxId != 0) {
                        final CheckBox checkBox = (CheckBox) linearLayout.findViewById(checkBoxId);
                        checkBox.setButtonDrawable(SwipeResourceUtil.getIdOfDrawable(context, "checkbox_add"));
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                Tracker.onCheckedChanged(buttonView, isChecked);

                                // On every toggle, stores the checked state under propKey in the
                                // "sp_permisson" preferences.
                                AppListHelper.putPrefBoolean(context, "sp_permisson", propKey, isChecked);// 保存显示状态
                            }
                        });
                        linearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Tracker.onClick(v);

                                // performClick toggles the box and so fires the listener above,
                                // which makes the whole row a tap target.
                                checkBox.performClick();
                            }
                        });
                    }
                }

            }
        }
    }

    /**
     * Finds the GIF view and the yes/no container inside the inflated stub, wires the end, tap, no
     * and yes handlers, then starts playback at gifIndex or shows the container straight away.
     */
    private void setupGifView() {
        dialogContainer = (ViewGroup) getView().findViewById(SwipeResourceUtil.getId(context, "ll_dialog2"));
        gifView = getView().findViewById(SwipeResourceUtil.getId(context, "gif"));
        gifView.looping = false;
        gifView.setOnEndListener(new GifView.OnEndListener() {
            @Override
            public void onEnd() {
                // The config value is the total number of plays. With "0.gif=3", loopCount 0 and 1
                // both replay (2 > 0, 2 > 1); at loopCount 2 the test 2 > 2 fails and playback
                // moves on, so the GIF plays three times. A missing key gives "1", so the GIF is
                // not replayed.
                if (Integer.parseInt(config.getProperty(currentGif, "1")) - 1 > loopCount) {
                    loopCount++;
                    // Setting the same movie again restarts it from its first frame.
                    gifView.setMovie(gifView.getMovie());
                    gifView.setPaused(false);
                } else {
                    // At the last index the yes/no container is shown instead of moving on;
                    // otherwise the handler loads the next GIF after 500 ms.
                    if (gifIndex >= gifCount - 1) {
                        dialogContainer.setVisibility(View.VISIBLE);
                        loopCount = 0;
                    } else {
                        Message message = handler.obtainMessage(0);
                        handler.sendMessageDelayed(message, 500);
                    }
                }
            }
        });
        gifView.setOnClickListener(new ReplayClickListener());
        // With zero or one folder entry, index 0 already passes this test, so the container shows
        // at once and no GIF is loaded.
        if (gifIndex >= gifCount - 1) {
            dialogContainer.setVisibility(View.VISIBLE);
            loopCount = 0;
        } else {
            resetGif();
        }
        View noBtn = getView().findViewById(SwipeResourceUtil.getId(context, "bt_no"));
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);

                // No restarts the run from the first GIF and hides the container again.
                resetGif();
            }
        });
        View yesBtn = getView().findViewById(SwipeResourceUtil.getId(context, "bt_yes"));
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);

                try {
                    // A failed launch is caught, and the finally block dismisses the dialog
                    // whether or not the start worked.
                    context.startActivity(jumpIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, AppLabelHelper.getAppName(context) + " is error!");
                    String m = AppListHelper.getManufacturer(context);
                    // The app list is marked default only when the manufacturer string is "huawei"
                    // and the app list cannot be read.
                    if ("huawei".equals(m)) {
                        if (!AppListHelper.canReadAppList(context, false, null)) {
                            AppListHelper.markAppListDefault(context);
                        }
                    }
                } finally {
                    dismiss();
                }

            }
        });
    }

    /**
     * Restarts playback at index 0 and hides the yes/no container until the run ends again.
     */
    private void resetGif() {
        gifIndex = 0;
        loadGif();
        dialogContainer.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // gifView stays null until go is tapped, so before that resume does nothing; after that it
        // clears the loop count and unpauses the GIF.
        if (gifView != null) {
            loopCount = 0;
            gifView.setPaused(false);
            gifView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the first "<index>.gif" at or above gifIndex that is listed and opens, skipping the
     * rest. For example, files {0.gif, 2.gif} give gifCount 2: 0.gif plays, index 1 has no file,
     * the index reaches 2 and the dialog closes.
     */
    private void loadGif() {
        loopCount = 0;
        gifView.setClickable(false);
        while (gifIndex < gifCount) {
            gifFileName = gifIndex + ".gif";
            Log.v(TAG, "gifFile:" + gifFileName + " gifCount:" + gifCount);
            if (gifFiles.contains(gifFileName)) {
                String path = gifDir + "/" + gifFileName;
                try {
                    if (isAsset) {
                        gifView.setMovieResource(context.getAssets().open(path));
                    } else {
                        gifView.setMovieResource(path);
                    }
                    // currentGif is set only after a load succeeds, so the end listener reads the
                    // play count of the file actually showing.
                    currentGif = gifFileName;
                    break;
                } catch (Exception e) {
                    Log.e(TAG, path + "is not exist. e:" + e.getLocalizedMessage());
                }
            }
            gifIndex++;
        }

        Log.v(TAG, "gifIndex:" + gifIndex + " gifCount:" + gifCount);
        // Running past the last index without a file that loads closes the dialog.
        if (gifIndex >= gifCount) {
            dismiss();
            Log.e(TAG, "gif file no exist");
        }

    }

    /**
     * 点击 gif 后延时播放下一个 gif
     */
    private class ReplayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A tap skips the current GIF's remaining replays: loopCount is cleared and the same
            // 500 ms advance message as the end listener's is posted.
            Tracker.onClick(v);

            loopCount = 0;
            Message message = handler.obtainMessage(0);
            handler.sendMessageDelayed(message, 500);
        }
    }

    /**
     * Implemented by the host activity to learn that the cancel button closed the dialog.
     */
    public interface DismissCallback {
        void onDismiss();
    }

}
