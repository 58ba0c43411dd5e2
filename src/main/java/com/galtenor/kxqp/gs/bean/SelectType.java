package com.galtenor.kxqp.gs.bean;

/**
 * Selection state of a goods item.
 */
public enum SelectType {
    DEFAULT,
    SELECTED,
    UNSELECTED
}
