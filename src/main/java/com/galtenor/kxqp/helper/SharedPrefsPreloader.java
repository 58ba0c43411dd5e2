/*
 * Opens a fixed list of SharedPreferences files by name on the IO thread pool, so each is created
 * and cached by the Context before later callers ask for it.
 */
package com.galtenor.kxqp.helper;

import android.content.Context;

import com.galtenor.kxqp.gs.thpool.ThreadPool;

public class SharedPrefsPreloader {
    public static void preloadSharedPrefs(Context context) {
        // Returns immediately, and the files are then opened in the background in the listed
        // order. Each returned object is discarded, because the call itself is what makes the
        // Context create and keep the instance for that name.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // 在后台线程预先加载各SharedPreferences文件

                context.getSharedPreferences("hello", Context.MODE_PRIVATE);
                // The order of these calls only sets which file starts loading first; none depends
                // on another.
                context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
                context.getSharedPreferences("extractInfo", Context.MODE_PRIVATE);
                context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                context.getSharedPreferences(".sp.common.disposable.flag.info", Context.MODE_PRIVATE);
                context.getSharedPreferences("name_google_account_name", Context.MODE_PRIVATE);
                context.getSharedPreferences("sp_config_vpn_regin_id", Context.MODE_PRIVATE);
                context.getSharedPreferences("last_app_and_count", Context.MODE_PRIVATE);
                context.getSharedPreferences("sp_ascent_task", Context.MODE_PRIVATE);
                context.getSharedPreferences("feedback", Context.MODE_PRIVATE);
                context.getSharedPreferences("sp_daily_task", Context.MODE_PRIVATE);
                context.getSharedPreferences("sp_proxy_delay_config", Context.MODE_PRIVATE);
                context.getSharedPreferences("sp_operate_guide", Context.MODE_PRIVATE);
                context.getSharedPreferences("sp_permission_guide", Context.MODE_PRIVATE);
                context.getSharedPreferences("sp_total_info", Context.MODE_PRIVATE);
                context.getSharedPreferences("extractInfo", Context.MODE_PRIVATE);
                context.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
                context.getSharedPreferences("download_sp", Context.MODE_PRIVATE);
                context.getSharedPreferences("srvtime", Context.MODE_PRIVATE);
                context.getSharedPreferences("global_config", Context.MODE_PRIVATE);


            }
        });
    }
}
