/*
 * Stand-in for okdownload's speed model (com.liulishuo.okdownload.a.i.a.b.b_2); the app's code only
 * receives it, so it holds nothing.
 */
package com.liulishuo.okdownload.a.i.a.b;

public class b_2 {
}
