/*
 * Wraps the PrizeRecord list from one response. toString prints each record through its own
 * toString.
 */
package com.galtenor.kxqp.community.model.entity;

import java.util.List;

public class PrizeRecordResult {

    public List<PrizeRecord> list;

    @Override
    public String toString() {
        return "PrizeRecordResult{" +
                "list=" + list +
                '}';
    }
}
