/*
 * Stand-in for the Huawei push SDK (HMS Core Push), which no registry serves. Push from Huawei is
 * not available here: no token is issued and no message arrives.
 */
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;
    private final Notification notification;

    public RemoteMessage(String data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public String getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
