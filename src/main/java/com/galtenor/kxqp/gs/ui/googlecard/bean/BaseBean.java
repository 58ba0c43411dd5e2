package com.galtenor.kxqp.gs.ui.googlecard.bean;

/**
 * Common base of the card list beans (PayWayAdapter.PayWayItem2 extends it); it adds no members.
 */
public class BaseBean {
}
