package com.galtenor.kxqp.bean;

/**
 * The outcome of comparing a stored list of external-start packages with its backup: the array
 * to keep, and whether it differs from the stored one.
 */
public class VMExternalArrayResult {

    public String[] newArray;

    public boolean toChange;
}
