package com.galtenor.kxqp.gs.ui.scroll_video_play;

import java.util.List;

/**
 * 一页视频
 */
public class ListVideo {
    public List<VideoBean> list;
}
