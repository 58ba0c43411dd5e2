/*
 * Sets the inherited url to a fixed profile page; all other behaviour is inherited.
 */
package com.galtenor.kxqp.publicnumber;

public class ZhihuPublicNumber extends BasePublicNumber {
    public ZhihuPublicNumber() {
        url = "https://www.zhihu.com/people/example-account";
    }


}
