// Stand-in for the game-ads SDK's interstitial provider (type 2) that LyAdFactory hands out; the SDK
// is not available here, so every request ends at once with "not available" and nothing is shown.
package com.galtenor.kxqp.gs.lygames;

import android.content.Context;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.InterstitialAvd;

import java.util.Map;

public class AdProviderTwo extends InterstitialAvd {

    public AdProviderTwo(AvdsFactory root) {
        super(root);
    }

    @Override
    public void applyInterstitialAvd(Context context, AvdParallelCallBack callBack, ViewGroup parent,
                                     Map<String, Object> info) {
        if (callBack != null) {
            callBack.onError("ad not available", -1);
        }
    }

    @Override
    public void setPlaceId(int placeId) {
    }
}
