package com.galtenor.kxqp.avds.old_parallel.plus2;

import com.galtenor.kxqp.avds.old_parallel.plus.AdParallelStrategyPlus;

/**
 * The "v3" form of the optimised old parallel strategy; it loads and chooses as
 * AdParallelStrategyPlus does and logs under its own tag.
 */
public abstract class AdParallelStrategyPlus3<T> extends AdParallelStrategyPlus<T> {

    public AdParallelStrategyPlus3() {
        TAG = "AdParallelStrategyPlus3";
    }
}
