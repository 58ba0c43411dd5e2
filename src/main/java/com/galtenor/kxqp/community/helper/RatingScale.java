/*
 * Converts scores between a ten-point scale and an n-point scale, with five as the default.
 * Ratings converted onto the n-point scale are bounded to the range 0 to n.
 */
package com.galtenor.kxqp.community.helper;

import androidx.core.math.MathUtils;

import java.util.Locale;

/**
 * @Description: 评分值转换
 * @PackgeName: com.galtenor.kxqp.community.helper
 */
public class RatingScale {

    /** 10分制转换为5分制 */
    public static float toRating(float value) {
        return toRatingOf(value, 5);
    }

    /** 10分制转换为 moment 分制 */
    public static float toRatingOf(float value, int moment) {
        // For value 7 and moment 5, score is 7 / 10 * 5 = 3.5 before it is bounded.
        float score = value / 10.0f * moment;
        return clampRatingOf(score, moment);
    }

    /** 5分制修正 */
    public static float clampRating(float value) {
        return clampRatingOf(value, 5);
    }

    /** 修正 rating */
    public static float clampRatingOf(float value, int moment) {
        value = Float.parseFloat(String.format(Locale.CHINA, "", value));
        // Values below 0 become 0 and values above moment become moment; for example, 6.2 on a 5
        // scale becomes 5.
        return MathUtils.clamp(value, 0f, moment);
    }

    /** 5分制评分转换为10分制 */
    public static float toStars(float value) {
        return toStarsOf(value, 5);
    }

    /** moment 分制评分转换为10分制 */
    public static float toStarsOf(float value, int moment) {
        // This is the inverse scaling: 3.5 of 5 gives 3.5 / 5 * 10 = 7.
        return Float.parseFloat(String.format(Locale.CHINA, "", value / moment * 10.0f));
    }

}
