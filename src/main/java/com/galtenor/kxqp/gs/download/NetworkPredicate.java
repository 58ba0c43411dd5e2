/*
 * RxJava filter that lets a SecondAppDetailRequest through only when the device reports a network
 * connection, showing the no-network toast otherwise.
 */
package com.galtenor.kxqp.gs.download;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.util.ToastUtil;

import io.reactivex.functions.Predicate;

public class NetworkPredicate implements Predicate {


    @Override
    public boolean test(Object o) throws Exception {
        return checkNetwork((SecondAppDetailRequest) o);
    }

    public boolean checkNetwork(SecondAppDetailRequest request) throws Exception {
        boolean res = NetworkStateUtils.isNetworkConnected(request.getContext());
        if (!res) {
            ToastUtil.show(request.getContext(), request.getContext().getString(R.string.net_unusable));
        }
        return res;
    }
}
