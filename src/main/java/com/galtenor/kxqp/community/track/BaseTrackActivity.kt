/*
 * Joins the FixedScaleActivity base with the Trackable interface, adding no members.
 */
package com.galtenor.kxqp.community.track

import com.mibelor.tracker.Trackable
import com.galtenor.kxqp.gs.base.FixedScaleActivity

abstract class BaseTrackActivity : FixedScaleActivity(), Trackable
