/*
 * Serializable holder of the display state for an acceleration info area: texts, visibility and
 * enabled flags for the VIP and city parts, the chosen city, the acceleration status, and
 * connection and high-speed flags. It has no behaviour. Callers fill and read its public fields
 * directly.
 */
package com.galtenor.kxqp.gs.ui.component.accelerate.info;

import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.LeadVipBean;

import java.io.Serializable;

public class AccelerateInfo implements Serializable {
    /**
     * Starts as an empty string, not null, so readers can use it before anyone assigns it.
     */
    public String label = "";
    public LeadVipBean leadVip;
    public String titleText;
    public String contentText;
    public boolean visible;
    public boolean vipVisible;
    public boolean vipEnabled;
    public boolean cityVisible;
    public boolean cityEnabled;
    public CityBean city;
    /** State of the game acceleration (GameAccelerateHelper). */
    public int accelerateStatus;
    /** A region is connected (not "no connection"). */
    public boolean connected;
    public boolean highSpeedEnabled;
    public boolean highSpeedActive;
    public String regionText;
    public boolean googleLogin;
}
