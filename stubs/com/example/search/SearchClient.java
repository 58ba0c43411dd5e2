/*
 * Stand-in for the client of the game search service (com.example.search), an outside SDK that
 * queries the app's own search server, which can't be had here. It keeps the region the caller
 * sets and answers every search as "service unavailable" (status 503, no body), so the caller's
 * error report and empty-result paths run.
 */
package com.example.search;

public class SearchClient {
    private static final SearchClient INSTANCE = new SearchClient();
    private volatile String region;

    public static SearchClient getInstance() {
        return INSTANCE;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public RoomCallback.SearchPresenterApi search(String keyWord, String region, String query) {
        RoomCallback.SearchPresenterApi api = new RoomCallback.SearchPresenterApi();
        api.status = 503;
        api.errMsg = "search service not available (region " + (region != null ? region : this.region) + ")";
        api.body = null;
        return api;
    }
}
