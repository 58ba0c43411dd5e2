package com.galtenor.kxqp.community.bi;

/**
 * A page that keeps the BI facts of what it shows (the user it is about) in a BiHelper.
 */
public interface BiPageProvider {

    BiHelper getBiHelper();
}
