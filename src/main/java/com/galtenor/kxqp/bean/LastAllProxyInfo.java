/*
 * Holds, in public fields, the last region, login-area and download-area choices for a game and
 * the matching "special" set, plus the game package and two city names.
 */
package com.galtenor.kxqp.bean;

import com.galtenor.kxqp.gs.bean.DownloadAreaBean;
import com.galtenor.kxqp.gs.bean.LoginAreaBean;
import com.galtenor.kxqp.gs.bean.ReginBean;

public class LastAllProxyInfo {
    public ReginBean mGameReginBean;

    public ReginBean mSpecialReginBean;

    public LoginAreaBean dAreaBean;

    public DownloadAreaBean downloadAreaBean;

    public LoginAreaBean specialLoginAreaBean;

    public DownloadAreaBean specialDownloadAreaBean;

    public String gamePkg;

    public String cityGame;

    public String citySpecial;

    @Override
    public String toString() {
        // The two special area beans are not part of this text.
        return "LastAllProxyInfo{" +
                "mGameReginBean=" + mGameReginBean +
                ", mSpecialReginBean=" + mSpecialReginBean +
                ", dAreaBean=" + dAreaBean +
                ", downloadAreaBean=" + downloadAreaBean +
                ", gamePkg='" + gamePkg + '\'' +
                ", cityGame='" + cityGame + '\'' +
                ", citySpecial='" + citySpecial + '\'' +
                '}';
    }
}
