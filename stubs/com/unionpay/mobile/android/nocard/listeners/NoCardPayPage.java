// Stand-in for the UnionPay SDK's no-card pay page, which no registry serves (the listeners beside it are the
// app's copies of its click handlers). Payment is not available here: an apply reaches a controller that
// answers "not available", and nothing is paid.
package com.unionpay.mobile.android.nocard.listeners;

import android.content.Context;
import android.widget.Toast;

import com.unionpay.mobile.android.search.SearchPresenter;

import org.json.JSONObject;

class NoCardPayPage {
    /** The pay information the page shows: its protocol and whether the user accepted it. */
    static class PayInfo {
        boolean accepted;
        String protocolTitle = "";
        String protocolUrl = "";

        boolean isAccepted() {
            return accepted;
        }

        String getErrorMessage() {
            return "please accept the protocol";
        }

        String getProtocolTitle() {
            return protocolTitle;
        }

        String getProtocolUrl() {
            return protocolUrl;
        }
    }

    static class Statistics {
        void onEvent(String event) {
        }
    }

    static class RequestInfo {
        JSONObject applyData = new JSONObject();
    }

    /** Sends the page's actions to the pay server, which is not available here. */
    class Controller {
        void sendAction(String action, String message) {
            processing = false;
            showMessage("payment not available");
        }
    }

    final Context context;
    final SearchPresenter searchPresenter = new SearchPresenter();
    final Statistics statistics = new Statistics();
    final RequestInfo requestInfo = new RequestInfo();
    final Controller controller = new Controller();
    PayInfo payInfo;
    String tag = "nocard";
    boolean simpleMode;
    int state;
    boolean processing;
    boolean finished;
    boolean dismissed;
    String protocolTitle;
    String protocolUrl;

    NoCardPayPage(Context context) {
        this.context = context;
    }

    boolean isProcessing() {
        return processing;
    }

    void finishPage() {
        finished = true;
    }

    void dismiss() {
        dismissed = true;
    }

    void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    void openProtocol(String title, String url) {
        protocolTitle = title;
        protocolUrl = url;
    }
}
