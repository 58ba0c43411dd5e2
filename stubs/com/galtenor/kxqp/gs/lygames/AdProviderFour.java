// Stand-in for the game-ads SDK's splash provider (type 4) that LyAdFactory hands out; the SDK is not
// available here, so every request ends at once with "not available" and nothing is shown.
package com.galtenor.kxqp.gs.lygames;

import android.content.Context;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.AvdSplashCallBack;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.SplashAvd;

public class AdProviderFour extends SplashAvd {

    public AdProviderFour(AvdsFactory root) {
        super(root);
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup containerViewGroup) {
        if (callBack != null) {
            callBack.onError("ad not available", -1);
        }
    }
}
