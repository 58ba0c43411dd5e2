/*
 * A report holds a type, a url and a data map set through ReportBuilder, and setType also records
 * the type in the map under "reportType". The Report keeps the builder's map itself, not a copy,
 * so later writes through it, such as those in ReportManager.reportData, change that same map.
 */
package com.mibelor.lysdk.data;

import com.android.app.network.request.RequestUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报数据，由 {@link ReportBuilder} 构造：url + data.
 */
public class Report {
    final int type;
    final String url;

    final Map<String, String> data;

    public Report(ReportBuilder builder) {
        this.type = builder.type;
        this.url = builder.url;
        this.data = builder.data;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Report{" +
                "type=" + type +
                ", url='" + url + '\'' +
                ", data=" + data +
                '}';
    }

    public static final class ReportBuilder {
        /**
         * Stays -1, and no reportType entry is added, when setType is never called.
         */
        private int type = -1;
        private String url = null;
        private Map<String, String> data;

        public ReportBuilder() {
            this.data = new HashMap<>();
        }

        /**
         * The given map is used directly and must be non-null and mutable, since addData and
         * setType put into it.
         */
        public ReportBuilder(Map<String, String> data) {
            this.data = data;
        }

        public ReportBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public ReportBuilder addData(String key, String value) {
            // Key and value go through RequestUtils.checkNotEmpty before the put; a repeated key
            // overwrites the earlier value.
            RequestUtils.checkNotEmpty(key, value);
            data.put(key, value);
            return this;
        }


        public ReportBuilder setType(int type) {
            this.type = type;
            // Calling setType twice overwrites both the field and the map entry; for example
            // setType(0) stores "0", which ReportManager.reportData treats as the case that adds
            // install flags.
            data.put("reportType", String.valueOf(type));
            return this;
        }

        public Report build() {
            return new Report(this);
        }

    }
}
