package com.galtenor.kxqp.gs.ui.medal.model;

import java.util.List;

/**
 * The medals of a wall and how many of them are worn.
 */
public class Medals {
    public List<DecorationsResult.MedalInfo> medalList;
    public int wearCount;

    /**
     * The images of the worn medals, comma-separated (the form MedalsView shows); "" when none is worn.
     */
    public String wornImages() {
        StringBuilder images = new StringBuilder();
        if (medalList != null) {
            for (DecorationsResult.MedalInfo medal : medalList) {
                if (medal.isWear == 1 && medal.img != null) {
                    if (images.length() > 0) {
                        images.append(",");
                    }
                    images.append(medal.img);
                }
            }
        }
        return images.toString();
    }
}
