/*
 * Empty subclass of ResourceStyle that adds no members of its own.
 */
package com.galtenor.kxqp.ui.util;

import com.galtenor.kxqp.util.resource.ResourceStyle;

public class Style extends ResourceStyle {

}
