package com.galtenor.kxqp.gs.ui.feedback.questions.data;

/**
 * @descrition: 反馈QQ群, name 为群名, key 为加群用的 key
 */
public class QQGroupBean {
    public String name;
    public String key;
}
