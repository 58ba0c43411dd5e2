package com.mibelor.bytedancebi.base;

/**
 * One element of a BiItem list (a game, content or node), reported as {"id": ...}.
 */
public class BiChildItem {
    public String id;
}
