/*
 * Request object passed along the language change interceptor chain, carrying the downloaded
 * package path and the game package, and later the parsed manifest and unzip directory. Instances
 * are created from a Builder, and toBuilder copies all five fields so an interceptor can add data
 * and pass on a new request while the one it received stays as it was.
 */
package com.galtenor.kxqp.gs.gamelanguage;

import android.content.Context;

/**
 * 汉化请求
 */
public class GameLanguageChangeRequest {

    private Context context;
    //汉化文件路径
    private String path;
    //游戏包名
    private String packageName;
    //汉化文件解析结果
    private LanguageParseInfo languageParseInfo;
    //解压缩的目标目录
    private String unzipDirPath;

    /**
     * Fields are copied out of the builder, so later setter calls on that builder do not alter
     * this request.
     */
    public GameLanguageChangeRequest(Builder builder){
        this.context = builder.context;
        this.path = builder.path;
        this.packageName = builder.packageName;
        this.languageParseInfo = builder.languageParseInfo;
        this.unzipDirPath = builder.unzipDirPath;
    }

    /**
     * ParseInterceptor uses this to add languageParseInfo and unzipDirPath; references are shared,
     * so both requests point at the same Context and LanguageParseInfo objects.
     */
    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.setPath(this.path);
        builder.setContext(this.getContext());
        builder.setPackageName(this.getPackageName());
        builder.setLanguageParseInfo(this.getLanguageParseInfo());
        builder.setUnzipDirPath(this.unzipDirPath);
        return builder;
    }

    public Context getContext() {
        return context;
    }

    public String getPath() {
        return path;
    }

    public String getPackageName() {
        return packageName;
    }

    public LanguageParseInfo getLanguageParseInfo() {
        return languageParseInfo;
    }

    public String getUnzipDirPath() {
        return unzipDirPath;
    }

    @Override
    public String toString() {
        return "GameLanguageChangeRequest{" +
                "context=" + context +
                ", packageName='" + packageName + '\'' +
                ", path='" + path + '\'' +
                ", languageParseInfo=" + languageParseInfo +
                ", unzipDirPath='" + unzipDirPath + '\'' +
                '}';
    }

    /**
     * Every setter returns the builder for chaining, and any field left unset is null in the built
     * request.
     */
    public static final class Builder {
        private Context context;
        private String path;
        private String packageName;
        private LanguageParseInfo languageParseInfo;
        private String unzipDirPath;

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setUnzipDirPath(String unzipDirPath) {
            this.unzipDirPath = unzipDirPath;
            return this;
        }

        public Builder setLanguageParseInfo(LanguageParseInfo languageParseInfo) {
            this.languageParseInfo = languageParseInfo;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Each call makes a new request from the builder's current state, so one builder can
         * produce several requests.
         */
        public GameLanguageChangeRequest build() {
            return new GameLanguageChangeRequest(this);
        }
    }
}
