package com.galtenor.kxqp;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.NotificationHelper;

import java.util.Timer;

/**
 * Binds to and starts SmtServService, can promote itself to foreground, and schedules its own stop
 * and process kill.
 */
public class SmtCntService extends Service {

	private static final String TAG = "SmtCntService";
	private static boolean debug = false;
	
	private static Context appContext = null;
	private static long startTime = 0;

	private static ISmtServComp serverComp = null;
	
	private Timer timer = null;
	/**
	 * Created on the main thread, so it uses the main looper. Message 1 kills the whole process at
	 * once. Message 2 stops the service and schedules 1 after 2000 ms.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (debug) {
				Log.d(TAG, "handleMessage: msg = " + msg.what);
			}
			switch (msg.what) {
				case 1: {
					//kill self.
					android.os.Process.killProcess(android.os.Process.myPid());
					break;
				}
				case 2: {
					SmtCntService service = SmtCntService.this;
					if (service != null) {
						service.stopSelf();
						// Removing first leaves at most one pending kill.
						handler.removeMessages(1);
						handler.sendEmptyMessageDelayed(1, 2000L);
					}
					break;
				}
			}
		}
	};

	private boolean stopRequested = false;
	private IBinder binder = new CntServiceHelper();
	public class CntServiceHelper extends ISmtCntComp.Stub {
		public CntServiceHelper() {
		}
		
		public void empty() {
		}

		public SmtCntService getService() {
			if (debug) {
              Log.d(TAG, "getService, SmtCntService.this = " + SmtCntService.this);
            }
			return SmtCntService.this;
		}
	}

	static {
		// A load failure is ignored. initPlt then throws, and initPlatform catches that and
		// returns false.
		try {
			System.loadLibrary("apmeplt");
		} catch (Throwable err) {
		}
	}

	public native boolean initPlt(String name, String path,
			int versionCode);

	/**
	 * Returns false on any Throwable from the native call, including a library that never loaded.
	 */
	public boolean initPlatform(String name, String path, int versionCode) {
		try {
			return initPlt(name, path, versionCode);
		} catch (Throwable err) {
		}
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		appContext = this;
		bindServer();
		final GameUtil gameUtil = GameUtil.getIntance();
		gameUtil.initContext(appContext);
		final String processName = getPackageName() + ":" + "smtcnt";
		// Kills processes named "<package>:smtcnt".
		gameUtil.killProcessesByName(processName, true);

		final String name = "0";
		final String procName = getPackageName() + "/"
				+ "com.galtenor.kxqp.SmtServService";
		final int verCode = 3690;
		initPlatform(name, procName, verCode);

		try {
			int sdkVer = Build.VERSION.SDK_INT;
			// Below API 24 the service always goes foreground. From API 24 on, it does so only
			// when ".foreground.service.switcher" is true, which defaults to false.
			boolean hiddenIcon = (sdkVer < Build.VERSION_CODES.N);
			boolean toShowIcon = hiddenIcon;
			if (!hiddenIcon) {
				SharedPrefsHelper uiSp = SharedPrefsHelper.open(appContext,
						"sp_total_info");
				toShowIcon = uiSp.getBoolean(
						".foreground.service.switcher", false);
			}

			Notification notification = null;

			try {
				NotificationHelper.NotificationBuilder builder =
						new NotificationHelper.NotificationBuilder();
				builder.setIconName("icon").setOngoing(false);
				notification = builder.build(appContext);
			} catch (NoSuchMethodError e) {
			  Log.d(TAG, "Notification.Builder NoSuchMethodError");
			} catch (Exception e) {
			  Log.d(TAG, "Notification.Builder Exception");
			}

			// If the builder throws, an empty Notification is used instead.
			if (notification == null) {
			  notification = new Notification();
			}
			if (Build.VERSION.SDK_INT >= 16) {
			  notification.priority = Notification.PRIORITY_MIN;
			}
			if (toShowIcon) {
			  // The notification id is 20732 below API 24 and 1 << 28 = 268435456 otherwise.
			  int fid = hiddenIcon ? 20732 : 1 << 28;
			  startForeground(fid, notification);
			}
			Intent intent = new Intent("com.galtenor.kxqp.action.srvready");
			intent.setComponent(new ComponentName(appContext.getPackageName(),
			  "com.galtenor.kxqp.SmtServService"));
			intent.putExtra("src", 1);
			appContext.startService(intent);
		} catch (Exception err) {}

		handler.removeMessages(2);
		// The service stops after 30000 ms and the process dies 2 s later. The one excluded brand
		// and product gets neither step.
		if (!("Lenovo".equals(Build.BRAND) && Build.PRODUCT != null && Build.PRODUCT.contains("A3860"))) {
		  handler.sendEmptyMessageDelayed(2, 30000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		// Unless a stop was requested, destruction starts SmtServService again.
		if (!stopRequested) {
			Intent intent = new Intent("com.galtenor.kxqp.action.SmtServService");
			intent.setComponent(new ComponentName(getPackageName(),
					"com.galtenor.kxqp.SmtServService"));
			try {
				startService(intent);
			} catch (Exception e) {
				
			}
		}
		
		if (debug) {
	      Log.d(TAG, "onDestroy, mCntSvcHelper = " + binder);
      	}
		
		handler.removeMessages(2);
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (debug) {
      Log.d(TAG, "onBind, mCntSvcHelper = " + binder);
    }
		return binder;
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (debug) {
      Log.d(TAG, "onStartCommand, mCntSvcHelper = " + binder);
    }
		String action = null;
		if (intent != null) {
			// The flag is overwritten by every non-null intent. A missing "stop" extra resets it
			// to false.
			stopRequested = intent.getBooleanExtra("stop", false);
			action = intent.getAction();
		}
		// This action returns before the stop handling, so a stop extra sent with it only sets the
		// flag.
		if (action != null && action.equals("com.galtenor.kxqp.action.smtcnt")) {
			return Service.START_NOT_STICKY;
		}

		if (TextUtils.equals(action, ".aciont.stop.foreground.notification")) {
			Log.d(TAG, "fore stop......");

			boolean open = false;
			if (intent != null) {
				open = intent.getBooleanExtra("open", false);
			}

			// cleanProcess receives 1 when "open" is true and 0 otherwise. It is called only while
			// a game is running.
			if (GameUtil.isGameRunning()) {
				PlatSdk.getInstance().cleanProcess(open ? 1 : 0);
			}

			if (!open) {
				// The foreground notification is kept only when "open" is true.
				stopForeground(true);
			}
		}
		
		if (stopRequested) {
			// Unbinds, stops, and kills the process after 3000 ms.
			unbindServer();
			stopService(new Intent(this, SmtCntService.class));
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 3000);
			return Service.START_STICKY;
		}
		if (debug) {
	      Log.d(TAG, "onStartCommand startId = " + startId);
	    }
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Static, so every instance shares one connection, created only when it is null.
	 */
	private static ServiceConnection connection = null;
	private void bindServer() {
		if (connection == null) {
			connection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName comp, IBinder binder) {
					serverComp = ISmtServComp.Stub.asInterface(binder);
					if (debug) {
            Log.d(TAG, "onServiceConnected: mIssc = " + String.valueOf(serverComp));
						}
				}
				
				@Override
				public void onServiceDisconnected(ComponentName comp) {
					if (debug) {
						Log.d(TAG, "onServiceDisconnected: mIssc = " + String.valueOf(serverComp));
					}
					serverComp = null;
					// MODE_MULTI_PROCESS reads the value written by other processes. When
					// "bg_running" is missing it counts as true, and the server is restarted.
					SharedPreferences sp = getSharedPreferences("gameCenter_setting", Context.MODE_MULTI_PROCESS);
					boolean bgRunning = sp.getBoolean("bg_running", true);
					if (debug) {
						Log.d(TAG, "onServiceDisconnected: bgRunning = " + bgRunning + ",mIssc = " + String.valueOf(serverComp));
					}
					if (bgRunning) {
						Intent intent = new Intent("com.galtenor.kxqp.action.SmtServService");
						intent.setComponent(new ComponentName(getPackageName(),
								"com.galtenor.kxqp.SmtServService"));
						try {
							startService(intent);
						} catch (Exception e) {
							
						}
					}
				}
			};
		}
		try {
			Intent intent = new Intent("com.galtenor.kxqp.action.SmtServService");
			intent.setComponent(new ComponentName(getPackageName(),
					"com.galtenor.kxqp.SmtServService"));
			getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			
		}
	}
	
	private void unbindServer() {
		// Unbinds only while connected. Clearing connection makes the next bindServer build a new
		// one.
		if (connection != null && serverComp != null) {
			getApplicationContext().unbindService(connection);
			connection = null;
			serverComp = null;
		}
	}



}
