package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * A search: the keyword, how it was searched and whether anything was found.
 */
public class BiEventSearch extends AppBaseInfo {
    public String keyword_search;
    public String search_way;
    public String is_succeed;
    public String is_research_none;
}
