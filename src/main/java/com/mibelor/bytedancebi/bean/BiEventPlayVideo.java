package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * Video playback on a game card or page: whether it started, how long it played and whether it finished.
 */
public class BiEventPlayVideo extends AppBaseInfo {
    public String video_url;
    public String is_start;
    public String play_duration;
    public String play_is_finished;
    public String wrong_type;
}
