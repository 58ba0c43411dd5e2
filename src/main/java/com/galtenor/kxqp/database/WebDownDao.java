/*
 * Declares insert, delete-by-id, list-all and lookup-by-id operations for WebDownBean download
 * records.
 */
package com.galtenor.kxqp.database;

import com.galtenor.kxqp.bean.WebDownBean;

import java.util.List;

public interface WebDownDao {

    public void insert(WebDownBean bean);

    public void deleteById(long downloadId);

    public List<WebDownBean> getAll();

    public WebDownBean getById(long downloadId);
}
