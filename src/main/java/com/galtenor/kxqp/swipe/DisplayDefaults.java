/*
 * Keeps the default display style, 2, in a mutable static field.
 */
package com.galtenor.kxqp.swipe;

public class DisplayDefaults {
	
	//默认显示风格
	public static int defaultStyle = 2;
}
