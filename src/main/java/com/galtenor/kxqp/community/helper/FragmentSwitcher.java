package com.galtenor.kxqp.community.helper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class FragmentSwitcher {
    private FragmentManager fragmentManager;
    private int currentIndex;
    private ArrayList<Fragment> fragments;

    /**
     * Shows the fragment at index i and hides all others, committing one transaction per fragment.
     * An i outside the list hides every fragment.
     */
    public void showFragment(int i){
        Fragment fragment;
        for (int j = 0; j < fragments.size(); j++) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragment = fragments.get(j);
            if (j == i) {
                fragmentTransaction.show(fragment);
            } else {
                fragmentTransaction.hide(fragment);
            }
            fragmentTransaction.commit();
        }
        currentIndex = i;
    }
}
