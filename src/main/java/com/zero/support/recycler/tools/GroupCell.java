/*
 * Recycler item built on BaseObject that keeps its own private ListDiffer.
 */
package com.zero.support.recycler.tools;

import com.zero.support.vo.BaseObject;

public class GroupCell extends BaseObject {



    private final ListDiffer differ=new ListDiffer();

}
