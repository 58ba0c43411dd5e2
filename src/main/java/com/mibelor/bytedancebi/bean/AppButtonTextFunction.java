package com.mibelor.bytedancebi.bean;

/**
 * The function behind the text shown on an app button (download, update, open ...), reported as
 * the click's button_function.
 */
public class AppButtonTextFunction {
    public String function;

    @Override
    public String toString() {
        return "AppButtonTextFunction{function='" + function + "'}";
    }
}
