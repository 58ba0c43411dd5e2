/*
 * An interceptor either returns a response itself or calls proceed with a request to hand the work
 * to the next one.
 */
package com.galtenor.kxqp.gs.gamelanguage;

/**
 * 责任链模式处理汉化
 */
public interface Interceptor2 {
    GameLanguageChangeResponse intercept(Chain chain);

    interface Chain {
        GameLanguageChangeRequest getRequest();

        GameLanguageChangeResponse proceed(GameLanguageChangeRequest request);
    }
}
