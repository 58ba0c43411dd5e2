/*
 * Describes one link inside a text: the start and end indexes where it sits, its target, a type
 * choosing which browser opens it, the text it covers, and an optional linkText to show instead.
 */
package com.galtenor.kxqp.bean;

/**
 *
 * 用于描述一条新闻中的一个链接的信息
 *
 */
public class LinkContent {
    //链接在文本中的起始的index
    public int start;
    //链接在文本中的结束的index
    public int end;
    //链接的内容
    public String link;
    //内部，外部浏览器的标志
    public int type;
    //链接对应的content文本内容
    public String content;
    //链接对应的文本显示,如果有这个数据则展示此文本
    public String linkText;
    //打开内部浏览器，使用系统默认的浏览器，使用内置的浏览器打开
    public static final int DEFAULT_BROWSER = 0, INNER_BROWSER = 1, NEW_BROWSER = 2, PHONE_BROWSER = 3;

    /**
     * Leaves linkText null, so the covered content text is the one shown.
     */
    public LinkContent(int start, int end, String link, int type, String content) {
        this.start=start;
        this.end=end;
        this.link=link;
        this.type=type;
        this.content=content;
    }

    /**
     * Same as the five-argument constructor but also sets linkText.
     */
    public LinkContent(int start, int end, String link, int type, String content,String linkText) {
        this.start=start;
        this.end=end;
        this.link=link;
        this.type=type;
        this.content=content;
        this.linkText=linkText;
    }

    @Override
    public String toString() {
        return "LinkContent{" +
                "start=" + start +
                ", end=" + end +
                ", link='" + link + '\'' +
                ", type=" + type +
                ", content='" + content + '\'' +
                ", linkText='" + linkText + '\'' +
                '}';
    }
}
