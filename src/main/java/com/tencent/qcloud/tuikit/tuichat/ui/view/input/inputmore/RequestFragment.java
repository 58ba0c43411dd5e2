/*
 * Lets chat code receive file and photo picks as URIs through a callback, using a UI-less fragment
 * attached to the host activity under a fixed tag. Callers first call injectIfNeededIn, then use
 * get to obtain the fragment and call setCallback on it. The request codes match only
 * REQUEST_CODE_FILE and REQUEST_CODE_PHOTO in onActivityResult. Lifecycle and visibility events
 * are also reported to Tracker.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input.inputmore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bytedance.applog.tracker.Tracker;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;

/**
 * An invisible fragment dedicated to calling onActivityResult() to dispatch to the corresponding callbacks
 */
public class RequestFragment extends Fragment {

    /**
     * Lookup key shared by injectIfNeededIn and get. injectIfNeededIn adds a fragment only when
     * none is found under it.
     */
    private static final String CHAT_FRAGMENT_TAG = "im.chat.RequestDispatcher.request_fragment_tag";

    /**
     * Single callback slot. Each setCallback replaces the previous one, and the current callback
     * receives every later file or photo result.
     */
    private IUIKitCallback<Object> mCallback;
    public static final int REQUEST_CODE_FILE = 1011;
    public static final int REQUEST_CODE_PHOTO = 1012;

    /**
     * Dynamically add an invisible fragment into a given Activity.
     */
    public static void injectIfNeededIn(AppCompatActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (null == fragmentManager.findFragmentByTag(CHAT_FRAGMENT_TAG)) {
            RequestFragment fragment = new RequestFragment();
            fragmentManager.beginTransaction().add(fragment, CHAT_FRAGMENT_TAG).commit();
            // Runs the commit at once so that a get call made right after finds the fragment;
            // commit on its own is asynchronous.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     Get an instance of the current fragment for calling startActivityForResult()
     */
    public static RequestFragment get(AppCompatActivity activity) {
        // Returns null if no fragment has been added under the tag for this activity.
        return (RequestFragment) activity.getSupportFragmentManager().findFragmentByTag(CHAT_FRAGMENT_TAG);
    }

    public void setCallback(final IUIKitCallback<Object> callback) {
        this.mCallback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_FILE:
            case REQUEST_CODE_PHOTO:
                // Cancelled or failed picks are dropped without calling the callback.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // Both request codes deliver the picked content URI, which is passed to the
                // callback as is; other request codes are ignored.
                Uri uri = data.getData();
                if (null != mCallback) {
                    mCallback.onSuccess(uri);
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each Tracker call reports the event before the framework handles it.
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        Tracker.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        Tracker.onResume(this);
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
