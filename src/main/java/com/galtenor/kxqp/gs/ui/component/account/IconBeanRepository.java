/*
 * Loads the account icon beans from AccountIconFactory and keeps those whose display flag is set.
 * The visible list is a single instance reused across loads. Each load clears and refills it, so
 * lists returned earlier change as well.
 */
package com.galtenor.kxqp.gs.ui.component.account;

import android.content.Context;

import com.galtenor.kxqp.gs.bean.IconBean;
import com.galtenor.kxqp.gs.util.AccountIconFactory;

import java.util.ArrayList;
import java.util.List;

public class IconBeanRepository {
    private List<IconBean> loadedBeans;
    private List<IconBean> visibleBeans = new ArrayList<>();

    public List<IconBean> loadVisibleBeans(Context c) {
        return filterDisplayed(c);
    }

    public List<IconBean> getVisibleBeans() {
        return visibleBeans;
    }

    private List<IconBean> filterDisplayed(Context c) {
        visibleBeans.clear();

        loadedBeans = AccountIconFactory.getIconBeans(c);

        for (IconBean bean : loadedBeans) {
            if (bean.display) {
                visibleBeans.add(bean);
            }
        }
        return visibleBeans;
    }
}
