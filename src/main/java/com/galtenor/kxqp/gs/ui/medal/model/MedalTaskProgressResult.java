package com.galtenor.kxqp.gs.ui.medal.model;

import java.util.List;

/**
 * A server result of medal task progress: the medal tasks newly reached.
 */
public class MedalTaskProgressResult {
    public List<DecorationsResult.MedalInfo.MedalTaskProgress> medalList;

    @Override
    public String toString() {
        return "MedalTaskProgressResult{medalList=" + medalList + '}';
    }
}
