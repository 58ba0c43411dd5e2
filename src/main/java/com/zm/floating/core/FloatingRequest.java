/*
 * Mutable holder of the arguments that FloatingViewManager.startRequest reads to show a floating
 * view.
 */
package com.zm.floating.core;

import android.app.Activity;
import android.content.Intent;

public class FloatingRequest {
    public Activity host;
    public Intent intent;
    public String className;
    public boolean addToStack;
}
