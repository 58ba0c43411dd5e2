/*
 * Wrapper for a nullable list of AppInfo entries, null until assigned.
 */
package com.galtenor.kxqp.bitmap.model

class FeatureTagAppInfos {
    var list: List<AppInfo>? = null
}
