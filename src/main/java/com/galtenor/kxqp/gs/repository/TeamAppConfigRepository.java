/*
 * Wraps the team-matching calls to the server at host: fetching a game's level and position
 * options, saving the user's team profile, paging the list of team users, reporting a running game
 * and checking whether a profile exists. Each method builds a form body, gets a service from
 * ApiManager with two 15,000 ms values and the current host, and runs it through a CallExecutor,
 * then reads code, msg or data from the returned ResponseData. Instances come only from
 * getInstance, which keeps the application context. Game configs are cached per appid in a static
 * map that every call shares.
 */
package com.galtenor.kxqp.gs.repository;

import android.content.Context;

import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.CallExecutor;
import com.galtenor.kxqp.bean.GameAppConfigBean;
import com.galtenor.kxqp.bean.LevelPositionBean;
import com.galtenor.kxqp.bean.TeamUserListInfoBean;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;

public class TeamAppConfigRepository {
    /** The team server; a setting, so that it can be pointed elsewhere. Ends with "/". */
    public static String host = "https://gapi.app.example/";
    /**
     * Declared volatile so that double-checked locking in getInstance never hands another thread a
     * reference to a partly built instance.
     */
    private static volatile TeamAppConfigRepository mInstance;
    private Context mContext;
    /**
     * Keyed by appid and filled only by successful fetches in getGameAppConfig; nothing in this
     * class removes entries, so a config is fetched at most once per appid while the process
     * lives.
     */
    private static HashMap<Integer, GameAppConfigBean> sGameAppConfigMap = new HashMap<>();

    /**
     * Only the first call creates the instance, so the context passed on later calls is ignored;
     * keeping getApplicationContext rather than the caller's context avoids holding on to a
     * short-lived one.
     */
    public static TeamAppConfigRepository getInstance(final Context context) {
        if (mInstance == null) {
            synchronized (TeamAppConfigRepository.class) {
                if (mInstance == null) {
                    mInstance = new TeamAppConfigRepository(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private TeamAppConfigRepository(Context context) {
        mContext = context;
    }

    /**
     * 获取游戏配置信息
     */
    public GameAppConfigBean getGameAppConfig(int appid, boolean isAddNoLimit) {
        // A cache hit skips the network entirely; a miss fetches, caches and returns the response
        // data, or returns null when the response carries no data.
        GameAppConfigBean gameAppConfigBean = sGameAppConfigMap.get(appid);
        if (gameAppConfigBean == null) {
            //从接口获取游戏配置
            CallExecutor<GameAppConfigBean> callExecutor = new CallExecutor<>(mContext);
            FormBody body = new FormBody.Builder()
                    .add("appid", String.valueOf(appid))
                    .build();
            String url = host;
            callExecutor.setCall(ApiManager.getInstance()
                    .getApiServiceV1(mContext, 15 * 1000L, 15 * 1000L, url)
                    .getGameConfigs(body));
            ResponseData<GameAppConfigBean> apiHandle = callExecutor.execute();
            if (apiHandle.data != null) {
                // The map receives AppRepository.deepCopy of the data, taken before the "不限"
                // entries are prepended below, and the cache-hit branch likewise prepends to a
                // deepCopy result rather than to the map entry itself.
                sGameAppConfigMap.put(appid, AppRepository.deepCopy(apiHandle.data));
                // With isAddNoLimit, each non-null list gets an entry with value -1 and name "不限"
                // at index 0, so levels [A, B] become [不限, A, B]; a null list is left null.
                if (isAddNoLimit){
                    if (apiHandle.data.level!=null) {
                        LevelPositionBean levelPositionBean = new LevelPositionBean();
                        levelPositionBean.value = -1;
                        levelPositionBean.name = "不限";
                        apiHandle.data.level.add(0, levelPositionBean);
                    }
                    if (apiHandle.data.position!=null) {
                        LevelPositionBean levelPositionBean = new LevelPositionBean();
                        levelPositionBean.value = -1;
                        levelPositionBean.name = "不限";
                        apiHandle.data.position.add(0, levelPositionBean);
                    }
                }
                return apiHandle.data;
            }
            return null;
        } else {
            GameAppConfigBean copyedGameAppConfigBean = AppRepository.deepCopy(gameAppConfigBean);
            if (isAddNoLimit){
                if (copyedGameAppConfigBean.level!=null) {
                    LevelPositionBean levelPositionBean = new LevelPositionBean();
                    levelPositionBean.value = -1;
                    levelPositionBean.name = "不限";
                    copyedGameAppConfigBean.level.add(0, levelPositionBean);
                }
                if (copyedGameAppConfigBean.position!=null) {
                    LevelPositionBean levelPositionBean = new LevelPositionBean();
                    levelPositionBean.value = -1;
                    levelPositionBean.name = "不限";
                    copyedGameAppConfigBean.position.add(0, levelPositionBean);
                }
            }
            return copyedGameAppConfigBean;
        }
    }

    /**
     * 设置用户组队信息
     */
    public void setTeamInfo(int appid, String nickName, String photo, int level, SetTeamInfoCallback callback) {
        //形成参数
        FormBody.Builder formBuilder = new FormBody.Builder();
        // appid and level are sent as decimal text, and the photo argument is sent under the
        // "position" field.
        formBuilder.add("appid", String.valueOf(appid))
                .add("nick", nickName)
                .add("level", String.valueOf(level))
                .add("position", String.valueOf(photo));
        FormBody formBody = formBuilder.build();
        //开始请求
        CallExecutor<Object> callExecutor = new CallExecutor<>(mContext);
        String url = host;
        callExecutor.setCall(ApiManager.getInstance()
                .getApiServiceV1(mContext, 15 * 1000L, 15 * 1000L, url)
                .setTeamInfo(formBody));
        ResponseData<Object> apiHandle = callExecutor.execute();
        if (callback != null) {
            // Success here means code 1, and any other code passes the server's msg to onFailure;
            // with a null callback the request is still sent and its result is dropped.
            if (apiHandle.code == 1) {
                callback.onSuccess();
            } else {
                callback.onFailure(apiHandle.msg);
            }
        }
    }

    /**
     * 远程获取用户组队信息
     */
    public List<TeamUserListInfoBean> getTeamUserList(int pageIndex, int pageSize, int appid, String levelStartValue, String positionStartValue) {
        //形成参数
        FormBody.Builder formBuilder = new FormBody.Builder();
        // pageIndex and pageSize go out as decimal text, while the level and position filters are
        // passed through as the caller's strings.
        formBuilder.add("appid", String.valueOf(appid))
                .add("page", String.valueOf(pageIndex))
                .add("pagesize", String.valueOf(pageSize))
                .add("level", (levelStartValue))
                .add("position", positionStartValue);
        FormBody formBody = formBuilder.build();
        //开始请求
        CallExecutor<List<TeamUserListInfoBean>> callExecutor = new CallExecutor<>(mContext);
        String url = host;
        callExecutor.setCall(ApiManager.getInstance()
                .getApiServiceV1(mContext, 15 * 1000L, 15 * 1000L, url)
                .getTeamUsers(formBody));
        ResponseData<List<TeamUserListInfoBean>> apiHandle = callExecutor.execute();
        // A response without data yields null, so callers must check for null before using the
        // list.
        if (apiHandle.data != null) {
            return apiHandle.data;
        }
        return null;
    }

    public interface SetTeamInfoCallback {
        void onFailure(String msg);

        void onSuccess();
    }

    public interface HasTeamUserCallback {
        void onResult(boolean hasTeamUser);
    }

    public void reportCircleGameRunning(String appid) {
        FormBody.Builder builder = new FormBody.Builder();
        // The single appid is sent under the plural field name "appids"; the response is read but
        // nothing is returned or reported to the caller.
        builder.add("appids", appid);
        FormBody formBody = builder.build();
        CallExecutor<Object> callExecutor = new CallExecutor<>(mContext);
        String url = host;
        callExecutor.setCall(ApiManager.getInstance()
                .getApiServiceV1(mContext, 15 * 1000L, 15 * 1000L, url)
                .reportOnlineHeartBeat(formBody));
        ResponseData<Object> apiHandle = callExecutor.execute();
        if (apiHandle.data != null) {
            return;
        }
    }

    /**
     * 检测是否已设置组队信息
     */
    public void requestHasSetTeamUser(int appid, HasTeamUserCallback callback) {
        //形成参数
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("appid", String.valueOf(appid));
        FormBody formBody = formBuilder.build();
        //开始请求
        CallExecutor<Object> callExecutor = new CallExecutor<>(mContext);
        String url = host;
        callExecutor.setCall(ApiManager.getInstance()
                .getApiServiceV1(mContext, 15 * 1000L, 15 * 1000L, url)
                .hasSetTeamUser(formBody));
        ResponseData<Object> apiHandle = callExecutor.execute();
        if (callback != null) {

            // This check treats code 200 as "has a team profile", unlike the code 1 that
            // setTeamInfo treats as success; any other code reports false.
            callback.onResult(apiHandle.code == 200);
        }
    }
}
