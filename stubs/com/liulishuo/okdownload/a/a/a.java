/*
 * Stand-in for okdownload's block record (com.liulishuo.okdownload.a.a.a); the app's code only
 * receives it, so it holds nothing.
 */
package com.liulishuo.okdownload.a.a;

public class a {
}
