package com.galtenor.kxqp.gs.ui.medal.model;

import java.util.List;

/**
 * The medals of a wall and how many of them are worn.
 */
public class Medals {
    public List<DecorationsResult.MedalInfo> medalList;
    public int wearCount;
}
