/*
 * Holds a list of AppRecommend entries, null until assigned, and prints it through toString.
 */
package com.galtenor.kxqp.community.model.entity;

import java.util.List;

public class AppRecommendResult {
    public List<AppRecommend> list;

    @Override
    public String toString() {
        return "AppRecommendResult{" +
                "list=" + list +
                '}';
    }
}
