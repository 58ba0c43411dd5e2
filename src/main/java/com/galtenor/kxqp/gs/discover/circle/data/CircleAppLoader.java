package com.galtenor.kxqp.gs.discover.circle.data;

import android.content.Context;

import com.galtenor.kxqp.gs.api.CommentApi;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.List;

/**
 * The games of a circle page, one page at a time, from the circle server (CommentApi). Blocking:
 * callers run it on their own thread.
 */
public class CircleAppLoader {

    /**
     * Page pageIndex (from 0) of pageSize games of the user targetRid's circle for tab type;
     * null when the request fails, an empty list past the last page.
     */
    public static List<GaltenorAppInfo> loadApps(Context context, int targetRid, int type, int pageIndex, int pageSize) {
        // the circle server counts its pages from 1
        return CommentApi.getInstance(context).getUserGames(context, targetRid, type, pageIndex + 1, pageSize);
    }
}
