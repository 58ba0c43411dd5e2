/*
 * Holds the LiveData behind the notice detail screen and runs its network calls. Every public
 * action queues a task on ThreadPool.io, waits on the server response there and publishes the
 * result with postValue, so observers get it on the main thread. subscribe and unsubscribe both
 * end by calling fetchBroadcast, which reloads the broadcast list and posts the entry whose msgId
 * matches the given item. subscribe may also post a WeChat guide config, which the fragment turns
 * into a dialog.
 */
package com.galtenor.kxqp.gs.ui.notice_detail;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.gs.bean.NewWxConfig;
import com.galtenor.kxqp.gs.bean.ServerBroadcastInfo;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

public class NoticeDetailViewModel extends ViewModel {
    private final MutableLiveData<ServerBroadcastInfo.BroadcastItem> broadcastLiveData;
    private final MutableLiveData<WXconfig> wxConfigLiveData;
    private final MutableLiveData<ServerBroadcastInfo.SubscribeItem> subscribeLiveData;

    {
        broadcastLiveData = new MutableLiveData<>();
        wxConfigLiveData = new MutableLiveData<>();
        subscribeLiveData = new MutableLiveData<>();
    }

    public LiveData<ServerBroadcastInfo.BroadcastItem> getBroadcastLiveData() {
        return broadcastLiveData;
    }

    public LiveData<WXconfig> getWxConfigLiveData() {
        return wxConfigLiveData;
    }

    /**
     * Only a stored state of exactly 1 is sent to the server; -1 when the key is missing, or any
     * other value, sends an empty string, and a null context skips the lookup. The blocking get()
     * is made on the io thread. Every list entry with a matching msgId is posted, so duplicates
     * post more than once. The whole list is then saved through GSUtil.
     */
    public void fetchBroadcast(Context ctx, ServerBroadcastInfo.BroadcastItem broadcastItem) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                String stateStr = "";
                if (ctx != null) {
                    SharedPrefsHelper prefsHelper = SharedPrefsHelper.open(ctx, "sp_key_plugin_download_switch_state");
                    int enabledState = prefsHelper.getInt("sp_key_plugin_gms_state", -1);
                    if (enabledState == 1){
                        stateStr = String.valueOf(enabledState);
                    }
                }
                final Response<ServerBroadcastInfo> response = ApiManager2.create(ServerApi.class).getBroadcast(stateStr).request().get();
                if (response.isSuccess() && response.data() != null) {
                    if (response.data().broadcastList != null) {
                        for (int i = 0; i < response.data().broadcastList.size(); i++) {
                            ServerBroadcastInfo.BroadcastItem newItem = response.data().broadcastList.get(i);
                            if (broadcastItem.msgId == newItem.msgId) {
                                broadcastLiveData.postValue(newItem);
                            }
                        }
                    }
                    GSUtil.saveSubscribeGames(ctx, response.data().broadcastList);
                }
            }
        });
    }

    public void subscribe(Context ctx, ServerBroadcastInfo.BroadcastItem broadcastItem) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The guide config is fetched before the subscribe request, and a failed or empty
                // response leaves wxConfig null.
                Response<NewWxConfig> configResponse = ApiManager2.create(ServerApi.class).getWxGuideConfig(NewWxConfig.getRequestBody("subscribe_fixmsg")).request().get();
                WXconfig wxConfig = null;
                if (configResponse != null && configResponse.isSuccess() && configResponse.data() != null) {
                    wxConfig = configResponse.data().findNewWxConfig("subscribe_fixmsg");
                }
                Response<ServerBroadcastInfo> response = ApiManager2.create(ServerApi.class).subscribeBroadcast(broadcastItem.msgId, "mp_broadcast_sub").request().get();
                SharedPrefsHelper prefsHelper = SharedPrefsHelper.open(ctx, "sp_config");
                // The config is posted only when the sp_key_is_sy_friends flag is false and a
                // config was found; otherwise the fragment sees no dialog and relies on the
                // refetch below.
                if (!prefsHelper.getBoolean("sp_key_is_sy_friends", false) && wxConfig != null) {
                    wxConfigLiveData.postValue(wxConfig);
                }
                // This call queues a second io task rather than reloading inside this one, so the
                // reload starts only after the subscribe request has returned.
                fetchBroadcast(ctx, broadcastItem);
            }
        });
    }

    public void unsubscribe(Context ctx, ServerBroadcastInfo.BroadcastItem broadcastItem) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The response is not read; the refetch that follows decides what state the screen
                // shows.
                Response<ServerBroadcastInfo> response = ApiManager2.create(ServerApi.class).unsubscribeBroadcast(broadcastItem.msgId, "mp_broadcast_sub").request().get();
                fetchBroadcast(ctx, broadcastItem);
            }
        });
    }
}
