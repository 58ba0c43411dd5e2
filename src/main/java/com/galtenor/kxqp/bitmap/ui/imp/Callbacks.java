/*
 * Declares a nested callback interface with one no-argument boolean test.
 */
package com.galtenor.kxqp.bitmap.ui.imp;

public class Callbacks {

    public interface Predicate2 {
        boolean test();
    }
}
