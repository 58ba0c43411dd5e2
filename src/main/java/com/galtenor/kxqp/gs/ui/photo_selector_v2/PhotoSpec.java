package com.galtenor.kxqp.gs.ui.photo_selector_v2;

import com.galtenor.kxqp.gs.ui.photo_selector_v2.engine.ImageEngine;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.filter.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * What a pick may return: the mime types chosen with {@link #ofImage()} / {@link #ofVideo()}, and
 * the settings that {@link PhotoSelector} collects before it starts the picker.
 */
public class PhotoSpec {

    final String[] mimeTypes;
    boolean countable;
    int themeId;
    int spanCount = 3;
    boolean capture;
    boolean showPreview = true;
    boolean showSingleMediaType;
    int maxSelectable = 1;
    boolean originalable;
    int originalMaxSize = Integer.MAX_VALUE;
    final List<Filter> filters = new ArrayList<>();
    ImageEngine imageEngine;

    private PhotoSpec(String... mimeTypes) {
        this.mimeTypes = mimeTypes;
    }

    public static PhotoSpec ofImage() {
        return new PhotoSpec("image/*");
    }

    public static PhotoSpec ofVideo() {
        return new PhotoSpec("video/*");
    }
}
