package com.galtenor.kxqp.ui.util;

import com.android.app.util.resource.DrawableUtil;

/**
 * An empty subclass; every member comes from DrawableUtil.
 */
public class ResourceUtils extends DrawableUtil {
}
