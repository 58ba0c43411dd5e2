/*
 * Switches which fragment of a fixed list is visible through one FragmentManager by showing one
 * and hiding the rest. The list is held by reference as passed to the constructor, so changes the
 * caller makes to it later affect the next switch.
 */
package com.galtenor.kxqp.community.helper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class FragmentSwitcher {
    private FragmentManager fragmentManager;
    /**
     * Holds the last index passed to showFragment, even one outside the list.
     */
    private int currentIndex;
    private ArrayList<Fragment> fragments;

    public FragmentSwitcher(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    /**
     * Shows the fragment at index and hides all others, committing one transaction per fragment.
     * An index outside the list hides every fragment.
     */
    public void showFragment(int index){
        Fragment fragment;
        for (int j = 0; j < fragments.size(); j++) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragment = fragments.get(j);
            if (j == index) {
                fragmentTransaction.show(fragment);
            } else {
                fragmentTransaction.hide(fragment);
            }
            // commit schedules the transaction rather than applying it at once, so the visibility
            // changes take effect on the manager's next pass.
            fragmentTransaction.commit();
        }
        currentIndex = index;
    }
}
