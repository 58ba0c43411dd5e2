/*
 * Carries the message and level from one play-time check and packs them into a Bundle under the
 * keys indulgenceMessage and indulgenceLevel.
 */
package com.mibelor.lysdk.indulgence;

import android.os.Bundle;

import com.mibelor.lysdk.base.Bundleable;

public class IndulgenceResult implements Bundleable {

   private String message;
   private int level;

    public IndulgenceResult(String message, int level) {
        this.message = message;
        this.level = level;
    }


    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("indulgenceMessage", message);
        bundle.putInt("indulgenceLevel", level);
        return bundle;
    }
}
