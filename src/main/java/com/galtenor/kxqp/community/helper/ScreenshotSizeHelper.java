/*
 * Turns a screenshot-size string such as "200*350,100*200" into ImageItems and works out the
 * on-screen box for a screenshot carousel. Portrait images get a fixed 100dp width and landscape
 * ones a fixed 150dp height, with the other side scaled to keep the aspect ratio.
 * calculateScreenshotSize runs every item through applyScreenshotSize on one shared AppScreenshot
 * and reads its fields back to count each scaled size. The most frequent size becomes the
 * container size. When there is no data, the box defaults to 100x150dp.
 */
package com.galtenor.kxqp.community.helper;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.community.model.entity.AppScreenshot;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.ui.detail.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Description: 应用详情截图的尺寸处理
 */
public class ScreenshotSizeHelper {
    /**
     * 解析截图的宽高信息字符串
     */
    public static List<ImageItem> parseScreenshotSizes(String screenshotSize) {
        // Null or empty input returns null, not an empty list.
        if (TextUtils.isEmpty(screenshotSize)) {
            return null;
        }
        try {
            // 200*350,100*200  逐个元素按照顺序与每个截图对应，该元素的宽、高以*隔开
            String[] sizeArray = screenshotSize.split(",");
            List<ImageItem> imageItemList = new ArrayList<>();
            // A string made only of commas splits into no elements and yields an empty list.
            if (sizeArray.length > 0) {
                for (String s : sizeArray) {
                    String[] eachSize = s.split("\\*");
                    // One malformed element, such as "200" or "2*3*4", drops the whole list, not
                    // just that entry.
                    if (eachSize.length != 2) {
                        return null;
                    }
                    ImageItem imageItem = new ImageItem();
                    // Non-numeric parts, including ones with spaces like "200 ", throw
                    // NumberFormatException, which is caught and turned into null.
                    imageItem.setWidth(Integer.parseInt(eachSize[0]));
                    imageItem.setHeight(Integer.parseInt(eachSize[1]));
                    imageItemList.add(imageItem);
                }
            }
            return imageItemList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 相应宽高的轮播，横屏为高度150dp，缩放后宽度按比例计算，竖屏为宽度100dp，缩放后高度按照比例计算
     */
    public static void applyScreenshotSize(Context context, AppScreenshot screenshot, ImageItem imageItem) {
        if (imageItem == null) {
            // With no image data, the default portrait box is 100dp by 150dp.
            screenshot.width = DensityUtil.dpToPx(context, 100.0F);
            screenshot.height = DensityUtil.dpToPx(context, 150.0F);
        } else {
            // Portrait only when strictly taller; square images take the landscape branch.
            if (imageItem.getHeight() > imageItem.getWidth()) { // 竖屏
                // Example at density 3 (100dp = 300px): a 600x1200 image gives f = 2, height 600,
                // width 300.
                float f = imageItem.getWidth() / (1.0f * DensityUtil.dpToPx(context, 100.0F));
                int height = (int) (imageItem.getHeight() / f);
                int width = DensityUtil.dpToPx(context, 100.0F);
                screenshot.width = width;
                screenshot.height = height;
            } else {
                // Example at density 3 (150dp = 450px): a 1920x1080 image gives f = 2.4, width
                // 800, height 450.
                float f = imageItem.getHeight() / (1.0f * DensityUtil.dpToPx(context, 150.0F));
                int width = (int) (imageItem.getWidth() / f);
                int height = DensityUtil.dpToPx(context, 150.0F);
                screenshot.width = width;
                screenshot.height = height;
            }
        }
    }

    /**
     * 根据所有截图的宽高，取出现次数最多的尺寸作为截图容器的宽高
     */
    public static AppScreenshot calculateScreenshotSize(Context context, List<ImageItem> imageItemList) {
        AppScreenshot screenshot = new AppScreenshot();
        if (ListUtil.isEmpty(imageItemList)) {
            screenshot.width = DensityUtil.dpToPx(context, 100.0F);
            screenshot.height = DensityUtil.dpToPx(context, 150.0F);
        } else {
            try {
                // 取宽高组合众数作为程序中截图容器的宽高
                Map<String, Integer> screenshotSizeCount = new LinkedHashMap<>();
                for (ImageItem imageItem : imageItemList) {
                    // The shared screenshot is overwritten on each pass and serves as scratch
                    // output, so its width and height end on the last item's values until the mode
                    // is applied.
                    applyScreenshotSize(context, screenshot, imageItem);
                    // 保存每个尺寸的个数
                    String screenshotSize = screenshot.width + "," + screenshot.height;
                    if (screenshotSizeCount.get(screenshotSize) == null) {
                        screenshotSizeCount.put(screenshotSize, 1);
                    } else {
                        screenshotSizeCount.put(screenshotSize, screenshotSizeCount.get(screenshotSize) + 1);
                    }
                }
                // 计算最常用的宽高
                String maxCountSize = "";
                int maxCountNum = 0;
                // The LinkedHashMap iterates in first-appearance order; since only a strictly
                // larger count replaces the pick, sizes A, B, A give counts A:2, B:1, and A is
                // chosen.
                Iterator<Map.Entry<String, Integer>> mapIterator = screenshotSizeCount.entrySet().iterator();
                while (mapIterator.hasNext()) {
                    Map.Entry<String, Integer> e = mapIterator.next();
                    if (e.getValue() > maxCountNum) {
                        maxCountNum = e.getValue();
                        maxCountSize = e.getKey();
                    }
                }
                // Only empty if nothing was counted; otherwise every entry has a count of at least
                // 1, which beats the starting 0.
                if (!StringUtils.isEmpty(maxCountSize)) {
                    String[] maxCountSizeArray = maxCountSize.split(",");
                    // 以某个尺寸的频次最多(同样尺寸频次重复则取首个尺寸)
                    int width = Integer.parseInt(maxCountSizeArray[0]);
                    int height = Integer.parseInt(maxCountSizeArray[1]);
                    screenshot.width = width;
                    screenshot.height = height;
                }
            } catch (Exception e) {
                // 出现异常则维持之前的尺寸
                e.printStackTrace();
            }
        }
        // Values are in pixels, not dp.
        return screenshot;
    }
}
