package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * A click on a third-party download link.
 */
public class BiEventThirdLinkClick extends AppBaseInfo {
    public String link_name;
    public String keyword_search;
}
