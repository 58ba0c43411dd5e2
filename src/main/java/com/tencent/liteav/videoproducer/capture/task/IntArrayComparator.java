/*
 * Raw Comparator singleton that casts both arguments to int[] and hands the ordering to
 * CameraCapturer.compareSizeByArea. An argument of any other type throws ClassCastException.
 */
package com.tencent.liteav.videoproducer.capture.task;

import java.util.Comparator;

/**
 * int数组比较器
 */
final class IntArrayComparator implements Comparator {

    private static final IntArrayComparator INSTANCE = new IntArrayComparator();

    private IntArrayComparator() {
    }

    /**
     * 获取int数组比较器对象
     */
    public static Comparator getInstance() {
        return INSTANCE;
    }

    /**
     * 比较两个int数组
     */
    @Override
    public int compare(Object lhs, Object rhs) {
        return CameraCapturer.compareSizeByArea((int[]) lhs, (int[]) rhs);
    }
}
