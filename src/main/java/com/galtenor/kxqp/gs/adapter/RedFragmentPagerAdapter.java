/*
 * Extends the common fragment pager adapter with a list of per-page red flags that can be read by
 * position.
 */
package com.galtenor.kxqp.gs.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galtenor.kxqp.gs.util.ListUtil;

import java.util.List;

public class RedFragmentPagerAdapter extends CommonFragmentPageAdapter{
    private List<Boolean> redFlags;
    public RedFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles, List<Boolean> redFlags) {
        super(fm, fragments, titles);
        this.redFlags = redFlags;
    }

    /**
     * Returns false for an empty list or a position past its end; with flags [true, false],
     * position 1 and position 5 both give false.
     */
    public boolean isRed(int position) {
        if (!ListUtil.isEmpty(redFlags) && position < redFlags.size() ) {
            return redFlags.get(position);
        }
        return false;
    }
}
