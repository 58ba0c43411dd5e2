package com.galtenor.kxqp.task.store.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.task.store.common.FailAndTryView;
import com.android.app.util.resource.ViewUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's buy record, laid over the store page (StoreFragment adds it to the back stack): the
 * signed-in user's exchanges and purchases from ServerUrls.apiHost + "store/record/list", one row
 * each (goods, price, time). Back leaves it; a failed load shows the retry state. The task page's
 * record screens show it with their own "path" and "title" arguments, as the screen's only page.
 */
public class StoreRecordFragment extends Fragment {
    static final String PATH_RECORDS = "store/record/list";

    /** One row of the record as the store server sends it. */
    public static class Record {
        public String title;
        public String price;
        public String time;
    }

    private FailAndTryView failView;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtil2.getLayoutId(getActivity(), "store_record_fragment"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.findView("iv_back", view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getParentFragmentManager().popBackStackImmediate()) {
                    getActivity().finish();
                }
            }
        });
        if (getArguments() != null) {
            ((TextView) ViewUtils.findView("tv_record_title", view)).setText(getArguments().getString("title"));
        }
        ListView listView = (ListView) ViewUtils.findView("lv_record", view);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        failView = (FailAndTryView) ViewUtils.findView("fail_view", view);
        failView.setCallback(new FailAndTryView.Callback() {
            @Override
            public void onRetry() {
                load();
            }
        });
        load();
    }

    private void load() {
        failView.setState(FailAndTryView.STATE_LOADING);
        final android.content.Context context = getActivity().getApplicationContext();
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final ResponseData<List<Record>> data = request(context,
                        getArguments() == null ? PATH_RECORDS : getArguments().getString("path"));
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded() || getView() == null) {
                            return;
                        }
                        if (data == null || data.code != 1 || data.data == null) {
                            failView.setState(FailAndTryView.STATE_FAILED);
                            return;
                        }
                        adapter.clear();
                        for (Record record : data.data) {
                            adapter.add(record.title + "  " + record.price + "  " + record.time);
                        }
                        failView.setState(data.data.isEmpty() ? FailAndTryView.STATE_EMPTY : FailAndTryView.STATE_LOADED);
                    }
                });
            }
        });
    }

    private static ResponseData<List<Record>> request(android.content.Context context, String path) {
        try {
            JSONObject params = VipUtil.getApiInfo(context);
            return new RepositoryExecutor(context).execute(params.toString(), ServerUrls.apiHost + path,
                    new ResponseParser<List<Record>>() {
                        @Override
                        public ResponseData<List<Record>> parse(String content) {
                            return new Gson().fromJson(content, new TypeToken<ResponseData<List<Record>>>() {
                            }.getType());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
