/*
 * JSON payload of an agreement message, parsed by Gson in AgreementMessageBean.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

public class AgreementMessage implements Serializable {
    public int version = 0;

    public String businessID = "agreement";

    public boolean showtime;

    public String text;

    public String link;

}
