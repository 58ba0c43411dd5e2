/*
 * Listens for three XAPK result broadcasts for as long as a lifecycle lives: ON_CREATE registers
 * one receiver on the stored context and ON_DESTROY unregisters it. Each broadcast the receiver
 * gets goes to handleXapkResult, which branches on the intent action. The obb branch also walks
 * the list of paths carried in the key_obb_path extra.
 */
package com.mibelor.xapk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class XapkInstallObserver implements LifecycleEventObserver {

    public Context context;
    /**
     * One receiver instance per observer is created and reused, because unregisterReceiver finds
     * the registration by that same instance.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleXapkResult(intent);
        }
    };

    public XapkInstallObserver(Context context) {
        this.context = context;
    }

    public final void handleXapkResult(Intent intent) {
        String action = intent.getAction();
        // These action strings match the ones added to the filter in registerReceiver; an intent
        // with any other action falls through every branch.
        if ("action.xapk.result.apk".equals(action)) {
            String.format("XapkInstallObserver/handleXapkResult:thread(%s) ACTION_XAPK_RESULT_APK", Thread.currentThread().getName());

        } else if ("action.xapk.result.obb".equals(action)) {
            String.format("XapkInstallObserver/handleXapkResult:thread(%s) ACTION_XAPK_RESULT_OBB", Thread.currentThread().getName());
            // Expects obb broadcasts to carry this extra; the loop below reads the list directly.
            ArrayList<String> path = intent.getStringArrayListExtra("key_obb_path");
            for (String s : path) {
                String.format("XapkInstallObserver/handleXapkResult:thread(%s) path(%s)", Thread.currentThread().getName(), s);
            }
        } else if ("action.xapk.result.split.apks".equals(action)) {
        }
    }

    public void registerReceiver() {
        // The filter holds all three actions, so one registration covers every branch of
        // handleXapkResult.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.xapk.result.apk");
        intentFilter.addAction("action.xapk.result.obb");
        intentFilter.addAction("action.xapk.result.split.apks");
        context.registerReceiver(receiver, intentFilter);
    }

    public void unregisterReceiver() {
        // Android throws IllegalArgumentException if this receiver is not currently registered, so
        // each call must pair with one earlier registerReceiver.
        context.unregisterReceiver(receiver);
    }

    @Override
    public void onStateChanged(@NonNull @NotNull LifecycleOwner source, @NonNull @NotNull Lifecycle.Event event) {
        // ON_CREATE and ON_DESTROY each arrive once per lifecycle, which keeps the register and
        // unregister calls paired.
        if (event == Lifecycle.Event.ON_CREATE) {
            registerReceiver();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            unregisterReceiver();
        }
    }
}
