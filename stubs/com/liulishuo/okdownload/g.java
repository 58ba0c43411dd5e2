/*
 * Stand-in for okdownload's speed record (com.liulishuo.okdownload.g); the app's code only passes
 * it on, so it holds nothing.
 */
package com.liulishuo.okdownload;

public class g {
}
