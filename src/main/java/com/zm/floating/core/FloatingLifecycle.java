/*
 * Declares callbacks for a floating view's creation, view building, post-build handling and
 * destruction.
 */
package com.zm.floating.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface FloatingLifecycle {

    void onCreate(Context context);

    View onCreateView(Context context, ViewGroup parent);

    void onViewCreated(ViewGroup view);

    void onDestroy();
}
