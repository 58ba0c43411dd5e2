package com.mibelor.ggspace.main;

/**
 * Binding variable ids, as the data binding compiler generates them: one id per variable name of the app's
 * layouts, the same in every module's BR (0 is _all, the others in name order).
 */
public class BR {
  public static final int _all = 0;
  public static final int aLi = 1;
  public static final int account = 2;
  public static final int accountEmpty = 3;
  public static final int actionText = 4;
  public static final int aliPay = 5;
  public static final int bindingAccount = 6;
  public static final int bindingListener = 7;
  public static final int bindingPassword = 8;
  public static final int button = 9;
  public static final int clickHandler = 10;
  public static final int contentText = 11;
  public static final int data = 12;
  public static final int dialog = 13;
  public static final int empty = 14;
  public static final int errorMsgShow = 15;
  public static final int handler = 16;
  public static final int holder = 17;
  public static final int item = 18;
  public static final int listener = 19;
  public static final int loginHandler = 20;
  public static final int logoShow = 21;
  public static final int name = 22;
  public static final int number = 23;
  public static final int permissionCell = 24;
  public static final int registerHandler = 25;
  public static final int setPwdHandler = 26;
  public static final int verifyHandler = 27;
  public static final int viewModel = 28;
  public static final int wx = 29;
  public static final int wxPay = 30;
}
