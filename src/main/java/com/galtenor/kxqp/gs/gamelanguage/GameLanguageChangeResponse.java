/*
 * Pairs an integer result code with the request it belongs to; ParseInterceptor returns negative
 * codes for failures, and ChangeLanguageResultHandler counts only values above zero as success and
 * uses the request for cleanup.
 */
package com.galtenor.kxqp.gs.gamelanguage;

/**
 * 汉化结果
 */
public class  GameLanguageChangeResponse {

    //汉化结果
    public int result;

    //源
    public GameLanguageChangeRequest request;

    public GameLanguageChangeResponse(int result,GameLanguageChangeRequest request) {
        this.request = request;
        this.result = result;
    }

    @Override
    public String toString() {
        return "GameLanguageChangeResponse{" +
                "result=" + result +
                ", mRequest=" + request +
                '}';
    }
}
