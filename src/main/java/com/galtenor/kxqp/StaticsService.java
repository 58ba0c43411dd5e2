package com.galtenor.kxqp;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.galtenor.kxqp.gs.util.GSUtil;

public class StaticsService extends IntentService {
	/**
	 * Per instance, so the work runs once for each lifetime of this service.
	 */
	private boolean started = false;
	
	public StaticsService() {
		super("StaticsService");
	}

	static {
		// Not wrapped, so a load failure makes class initialization fail.
		System.loadLibrary("bgobserver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("StaticsService", "onHandleIntent entered, started=" + started);
		if (!started) {
			started = true;
			final VersionManager vermgr = VersionManager.getInstance();
			GameUtil gameUtil = GameUtil.getIntance();
			
			String domain = GameUtil.getSpareDomain(gameUtil.getContext());
			// Prefers the spare domain and falls back to GameState.BASE_URL when it is null or
			// empty.
			if (domain != null && domain.length() > 0) {
				domain = "http://folder." + domain + "/uninstallfeedback.php?";
			} else {
				domain = GameState.BASE_URL + "/uninstallfeedback.php?";
			}

			StringBuilder builder = new StringBuilder(domain);
			String url = builder.append("chid=").append(gameUtil.getMainChannelIdOrDefault()).append("&subchid=")
					.append(gameUtil.getSubChannelIdOrDefault()).append("&vercode=")
					.append(GameUtil.getVersionName(gameUtil.getContext())).append("&vmver=")
							.append(vermgr.getCompVersion()).append("&uid=").append(vermgr.getUid())
										.append("&data=" + gameUtil.getBriefParams()).toString();
			final String name = getPackageName();
			int sdkVer = Build.VERSION.SDK_INT;
			// The native observer is given the process name "<package>:stat" and the URL built
			// above.
			GameJNI.bgobserver(GSUtil.getAppInfoString(this), name + ":stat", url, sdkVer);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		GameUtil.getIntance().initContext(this);
	}

	@Override
	public Resources getResources() {
		return ResourceProvider.getCustomResources(this);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
