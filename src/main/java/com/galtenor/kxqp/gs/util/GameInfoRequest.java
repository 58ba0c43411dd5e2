package com.galtenor.kxqp.gs.util;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.galtenor.kxqp.ui.detail.RankingDetailParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game detail request by package name, as RankingDetailPresenterImpl sends it. It blocks, so
 * it runs off the main thread; a failed parse gives null.
 */
public class GameInfoRequest {

    public static ResponseData<RankingDetailInfo> fetchRankingDetail(final Context context, String packageName) {
        JSONObject json = VipUtil.getApiInfo(context);
        try {
            json.put("pkgname", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new RepositoryExecutor(context).execute(json.toString(), ServerUrls.rankDetailUrl,
                new ResponseParser<RankingDetailInfo>() {
                    @Override
                    public ResponseData<RankingDetailInfo> parse(String source) {
                        try {
                            return RankingDetailParser.parseDetail(context, source);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                });
    }
}
