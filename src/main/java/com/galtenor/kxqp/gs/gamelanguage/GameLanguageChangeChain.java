/*
 * Runs interceptors in list order: each chain object holds a request and the index of the next
 * interceptor, and accept hands that interceptor a new chain one step further on.
 */
package com.galtenor.kxqp.gs.gamelanguage;

import java.util.List;

public class GameLanguageChangeChain implements Interceptor.Chain {
    private List<Interceptor> mInterceptors;
    private GameLanguageChangeRequest mRequest;
    private int index;

    public GameLanguageChangeChain(List<Interceptor> interceptors, GameLanguageChangeRequest request, int index) {
        this.mInterceptors = interceptors;
        this.mRequest = request;
        this.index = index;
    }

    @Override
    public GameLanguageChangeRequest request() {
        return mRequest;
    }

    @Override
    public GameLanguageChangeResponse accept(GameLanguageChangeRequest request) {
        // Past the last interceptor the walk ends with result -1 and the request as received.
        if (index >= mInterceptors.size()) {
            return new GameLanguageChangeResponse(-1, request);
        }

        Interceptor.Chain gameLanguageChangeChain = new GameLanguageChangeChain(mInterceptors, request, index + 1);
        return mInterceptors.get(index).accept(gameLanguageChangeChain);
    }
}
