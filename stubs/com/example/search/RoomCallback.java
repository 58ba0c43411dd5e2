/*
 * Stand-in for the result types of the game search SDK (com.example.search), see SearchClient.
 */
package com.example.search;

public class RoomCallback {
    /** One search answer: the HTTP status, the raw body and an error message. */
    public static class SearchPresenterApi {
        public int status;
        public String body;
        public String errMsg;
    }
}
