/*
 * Holds one lazily created, process-wide list of URL rewrite rules. Rules are tried in the order
 * they were added, and the first one returning non-null wins; if every rule returns null the URL
 * is kept as it is.
 */
package com.zero.support.core.api;

import com.zero.support.core.util.Singleton;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络请求重定向规则
 */
public class UrlRewriter {
    private static final Singleton<UrlRewriter> holder = new Singleton<UrlRewriter>() {
        @Override
        protected UrlRewriter createInstance() {
            return create();
        }

        protected UrlRewriter create() {
            return new UrlRewriter();
        }
    };

    public static UrlRewriter getInstance() {
        return holder.get();
    }

    public interface RewriteRule {
        String rewrite(String origin);
    }

    public static class PrefixRewriteRule implements RewriteRule{
        private final String prefix;
        private final String replacement;

        public PrefixRewriteRule(String prefix, String replacement){
            this.prefix = prefix;
            this.replacement = replacement;
        }
        @Override
        public String rewrite(String origin) {
            // Example: prefix "abc" with replacement "xyz" turns "abc/list" into "xyz/list", while
            // a URL that does not start with the prefix yields null so the next rule is tried.
            if(origin.startsWith(prefix)){
                return replacement + origin.substring(prefix.length());
            }
            return null;
        }
    }

    private final List<RewriteRule> rules = new ArrayList<>();

    private UrlRewriter() {
    }

    public String rewrite(String url) {
        for (RewriteRule rule : rules) {
            String apply = rule.rewrite(url);
            if (apply != null) {
                return apply;
            }
        }
        return url;
    }

    /**
     * Rules apply to later rewrites and nothing here removes them, so an earlier, broader prefix
     * shadows any rule added after it.
     */
    public void addRule(RewriteRule rule) {
        rules.add(rule);
    }
}
