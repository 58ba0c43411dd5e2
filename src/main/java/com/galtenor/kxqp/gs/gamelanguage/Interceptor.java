/*
 * An interceptor gets a Chain, reads its request, and may forward a request through Chain.accept.
 */
package com.galtenor.kxqp.gs.gamelanguage;

public interface Interceptor {
    GameLanguageChangeResponse accept(Chain request);
    interface Chain {
        GameLanguageChangeRequest request();
        GameLanguageChangeResponse accept(GameLanguageChangeRequest request);
    }
}
