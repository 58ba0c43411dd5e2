/*
 * Base for handlers that process a game-attributes request and response, keeping the Context that
 * subclasses pass to helpers.
 */
package com.galtenor.kxqp.gs.game.handler;

import android.content.Context;

import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.api.response.GameAttrsResponse;

public abstract class TypeHandler {
    private Context context;

    public TypeHandler(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Each subclass does its processing of one request/response pair here.
     */
    public abstract void handle2(GameAttrsRequest request, GameAttrsResponse response);

    public void setNextHandler(TypeHandler typeHandler) {

    }

}
