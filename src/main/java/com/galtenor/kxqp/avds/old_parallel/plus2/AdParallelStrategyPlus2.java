package com.galtenor.kxqp.avds.old_parallel.plus2;

import com.galtenor.kxqp.avds.old_parallel.plus.AdParallelStrategyPlus;

/**
 * The "v4" form of the optimised old parallel strategy; it loads and chooses as
 * AdParallelStrategyPlus does and logs under its own tag.
 */
public abstract class AdParallelStrategyPlus2<T> extends AdParallelStrategyPlus<T> {

    public AdParallelStrategyPlus2() {
        TAG = "AdParallelStrategyPlus2";
    }
}
