/*
 * Plain data holder for a tag entry: an id, label and style value, a PageDes and a
 * RankingDetailInfo; toString prints every field except appInfo.
 */
package com.galtenor.kxqp.ui.detail.category;

import com.mibelor.bytedancebi.bean.PageDes;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;

public class HorizontalTagBoxBean {
    public long tagId;
    public String tag;
    public int tagStyle;

    public PageDes mPage;
    public RankingDetailInfo appInfo;

    @Override
    public String toString() {
        return "HorizontalTagBoxBean{" +
                "tagId=" + tagId +
                ", tag='" + tag + '\'' +
                ", tagStyle=" + tagStyle +
                ", mPage=" + mPage +
                '}';
    }
}
