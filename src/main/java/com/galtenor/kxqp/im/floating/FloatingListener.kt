/*
 * Declares an empty listener interface with no methods for implementers to provide.
 */
package com.galtenor.kxqp.im.floating

interface FloatingListener {

}
