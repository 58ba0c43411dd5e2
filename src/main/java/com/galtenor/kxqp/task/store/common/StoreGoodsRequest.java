package com.galtenor.kxqp.task.store.common;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.task.model.PriceItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.List;

/**
 * The store server's goods calls the price-list pages share: one page of a goods list, and the
 * exchange of a goods row for the user's coins. Blocking: callers run them off the main thread.
 */
public class StoreGoodsRequest {
    public static final String GOODS_LIST_URL = ServerUrls.apiHost + "store/goods/list";
    public static final String EXCHANGE_URL = ServerUrls.apiHost + "store/goods/exchange";

    public static final String TYPE_VIP = "vip";
    public static final String TYPE_DIAMOND = "diamond";

    /** One page of the goods of a type; null when the server could not be reached. */
    public static ResponseData<List<PriceItem>> loadGoods(Context context, String type, String visitId, int page, int pageSize) {
        try {
            JSONObject params = VipUtil.getApiInfo(context);
            params.put("type", type);
            params.put("visit_id", visitId == null ? "" : visitId);
            params.put("page", page);
            params.put("size", pageSize);
            return new RepositoryExecutor(context).execute(params.toString(), GOODS_LIST_URL, new ResponseParser<List<PriceItem>>() {
                @Override
                public ResponseData<List<PriceItem>> parse(String content) {
                    return new Gson().fromJson(content, new TypeToken<ResponseData<List<PriceItem>>>() {
                    }.getType());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Exchanges one goods row for coins; the server checks the balance and grants the goods. */
    public static ResponseData<Object> exchange(Context context, String goodsId, String price) {
        try {
            JSONObject params = VipUtil.getApiInfo(context);
            params.put("id", goodsId);
            params.put("price", price);
            return new RepositoryExecutor(context).execute(params.toString(), EXCHANGE_URL, new ResponseParser<Object>() {
                @Override
                public ResponseData<Object> parse(String content) {
                    return new Gson().fromJson(content, new TypeToken<ResponseData<Object>>() {
                    }.getType());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
