package com.mibelor.ab_builder.bean;

/**
 * Payload of the A/B version answer: the branch list chosen for this device.
 */
public class AbResponseData<T> {
    public T ab_version;
}
