/*
 * Plain holder for a package name and an accompanying content string, with accessors named after
 * the pkg_name field and a toString that prints both quoted values.
 */
package com.galtenor.kxqp.gs.bean;

public class CooperationAPPContent {
    private String content;
    private String pkg_name;

    public String getContent() {
        return content;
    }

    public String getPkg_name() {
        return pkg_name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPkg_name(String pkg_name) {
        this.pkg_name = pkg_name;
    }

    @Override
    public String toString() {
        return "CooperationAPPContent{" +
                "pkg_name='" + pkg_name + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
