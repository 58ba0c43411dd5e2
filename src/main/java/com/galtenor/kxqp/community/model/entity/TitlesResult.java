/*
 * Holds the title list from one response as DecorationsResult.MedalInfo entries. toString prints
 * the list for logging.
 */
package com.galtenor.kxqp.community.model.entity;

import com.galtenor.kxqp.gs.ui.medal.model.DecorationsResult;

import java.util.List;

public class TitlesResult {
    public List<DecorationsResult.MedalInfo> titleList;

    @Override
    public String toString() {
        return "TitlesResult{" +
                ", titleList=" + titleList +
                '}';
    }
}
