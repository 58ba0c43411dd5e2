/*
 * Declares no members, so implementing it only adds a type to check against.
 */
package com.galtenor.kxqp.community.listerner

interface PickerMarker
