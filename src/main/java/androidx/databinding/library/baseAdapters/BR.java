package androidx.databinding.library.baseAdapters;

/**
 * Binding variable ids, as the data binding compiler generates them: one id per variable name of the app's
 * layouts, the same in every module's BR (0 is _all, the others in name order).
 */
public class BR {
  public static final int _all = 0;
  public static final int aLi = 1;
  public static final int account = 2;
  public static final int accountEmpty = 3;
  public static final int accountName = 4;
  public static final int accountText = 5;
  public static final int actionText = 6;
  public static final int aliPay = 7;
  public static final int bindingAccount = 8;
  public static final int bindingListener = 9;
  public static final int bindingPassword = 10;
  public static final int button = 11;
  public static final int clickHandler = 12;
  public static final int contentText = 13;
  public static final int data = 14;
  public static final int dialog = 15;
  public static final int dialogData = 16;
  public static final int displayName = 17;
  public static final int empty = 18;
  public static final int errorMsgShow = 19;
  public static final int handler = 20;
  public static final int holder = 21;
  public static final int item = 22;
  public static final int listener = 23;
  public static final int loginHandler = 24;
  public static final int logoShow = 25;
  public static final int name = 26;
  public static final int number = 27;
  public static final int password = 28;
  public static final int passwordListener = 29;
  public static final int permissionCell = 30;
  public static final int registerHandler = 31;
  public static final int setPwdHandler = 32;
  public static final int value = 33;
  public static final int verifyHandler = 34;
  public static final int viewModel = 35;
  public static final int wx = 36;
  public static final int wxPay = 37;
}
