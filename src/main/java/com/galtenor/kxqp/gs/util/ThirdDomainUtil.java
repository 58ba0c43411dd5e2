package com.galtenor.kxqp.gs.util;

/**
 * The third-domain check under the name BannerDetailActivity imports; PermissionHelper holds it.
 */
public class ThirdDomainUtil extends PermissionHelper {
}
