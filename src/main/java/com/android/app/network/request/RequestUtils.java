/*
 * Helpers for building HTTP requests: argument checks, multipart header lines, and query strings
 * added to a URL. buildUrl drives the private helpers in a fixed order: an optional slash after
 * the host, then a "?" or "&" separator, then each map entry written as key=value and joined by
 * "&", with arrays and iterables expanded into repeated key[] pairs.
 */
package com.android.app.network.request;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RequestUtils {

    /**
     * Rejects a null or empty key or value with NullPointerException, checking the key before the
     * value.
     */
    public static void checkNotEmpty(final String key, final String value) {


        if (key == null) {
            throw new NullPointerException("key == null");
        }

        if (key.isEmpty()) throw new NullPointerException("key is empty");

        if (value == null) {
            throw new NullPointerException("value == null");
        }

        if (value.isEmpty())
            throw new NullPointerException("value is empty");

    }


    /**
     * Throws NullPointerException for a null method. Throws IllegalStateException when a body is
     * passed to a method that forbids one, or is missing for a method that requires one, as
     * HttpRequest.Method decides.
     */
    public static void checkMethodAllowsBody(final HttpRequest.Method method, final RequestBody body) {
        if (method == null) {
            throw new NullPointerException("method == null");
        }

        if (body != null && HttpRequest.Method.forbidsBody(method)) {
            throw new IllegalStateException("\u93c2\u89c4\u7876" + method + "\u6d93\u5d88\u5158\u93c8\u590e\ue1ec\u59f9\u5099\u7d8b");
        } else if (body == null && HttpRequest.Method.requiresBody(method)) {
            throw new IllegalStateException("\u93c2\u89c4\u7876" + method + "\u8e47\u5474\u300f\u93c8\u590e\ue1ec\u59f9\u5099\u7d8b");
        }
    }

    /**
     * Gives the same header with no Content-Type line, because a null type is skipped.
     */
    public static String buildFileHeader(final String name, final String fileName) {
        return buildPartHeader(name, fileName, null);
    }

    /**
     * Builds a Content-Disposition line with both name and filename, and adds a Content-Type line
     * only when mimeType is non-empty; each line ends in CRLF and no blank line follows. For name
     * "f", file "a.txt" and type "text/plain", the result is Content-Disposition: form-data;
     * name="f"; filename="a.txt" followed by Content-Type: text/plain.
     */
    public static String buildPartHeader(final String name, final String fileName, final String mimeType) {
        StringBuilder sb = new StringBuilder();
        sb.append("Content-Disposition: form-data; ");
        sb.append("name=").append("\"").append(name).append("\"").append(";");
        sb.append(" ");
        sb.append("filename=").append("\"").append(fileName).append("\"").append("\r\n");
        if (!TextUtils.isEmpty(mimeType)) {
            sb.append("Content-Type: " + mimeType + "\r\n");
        }
        return sb.toString();
    }

    /**
     * Field parts carry only a name, with no filename or type.
     */
    public static String buildFieldHeader(final String name) {
        return "Content-Disposition: form-data; name=\"" + name + "\"\r\n";
    }

    /**
     * 构建url
     *
     * @param path  url地址
     * @param param 参数
     * @return 拼接参数后的url
     */
    public static String buildUrl(final CharSequence path, final Map<?, ?> param) {
        // A null or empty map returns the path unchanged. Otherwise the first entry is written
        // before the loop, so "&" appears only between entries.
        String url = path.toString();

        if (param != null && !param.isEmpty()) {
            final StringBuilder result = new StringBuilder(url);
            appendSlash(url, result);
            appendQuerySeparator(url, result);

            final Iterator<?> iterator = param.entrySet().iterator();

            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();

            appendParam(entry.getKey().toString(), entry.getValue(), result);

            while (iterator.hasNext()) {
                result.append('&');
                entry = (Map.Entry<?, ?>) iterator.next();
                appendParam(entry.getKey().toString(), entry.getValue(), result);
            }

            url = result.toString();
        }

        return url;
    }

    private static StringBuilder appendSlash(final String url, final StringBuilder appendable) {
        if (url.indexOf(':') + 2 == url.lastIndexOf('/')) {
            appendable.append('/');
        }

        return appendable;
    }

    private static StringBuilder appendQuerySeparator(final String url, final StringBuilder appendable) {
        final int queryStart = url.indexOf('?');
        final int lastLetter = appendable.length() - 1;

        if (queryStart == -1) {
            appendable.append('?');
        } else if (queryStart < lastLetter && appendable.charAt(lastLetter) != '&') {
            appendable.append('&');
        }

        return appendable;
    }

    private static StringBuilder appendParam(Object key, Object value, final StringBuilder appendable) {
        // Arrays become lists first so they take the iterable path. Each element is written as
        // key[]=element, joined by "&": key "id" with [1,2] gives id[]=1&id[]=2. A null element or
        // null value leaves nothing after "=".
        if (value != null && value.getClass().isArray()) {
            value = toList(value);
        }

        if (value instanceof Iterable<?>) {
            Iterator<?> iterator = ((Iterable<?>) value).iterator();
            while (iterator.hasNext()) {
                appendable.append(key).append("[]").append('=');

                Object element = iterator.next();
                if (element != null) {
                    appendable.append(element);
                }
                if (iterator.hasNext()) {
                    appendable.append("&");
                }
            }
        } else {
            appendable.append(key).append('=');
            if (value != null) {
                appendable.append(value);
            }
        }

        return appendable;
    }

    /**
     * Object arrays are wrapped as a fixed-size list view; each of the eight primitive array types
     * is boxed element by element into a new list.
     */
    private static List<Object> toList(final Object array) {
        if (array instanceof Object[]) {
            return Arrays.asList(((Object[]) array));
        } else {
            final List<Object> result = new ArrayList<>();

            if (array instanceof int[]) {
                for (int value : (int[]) array) {
                    result.add(value);
                }
            } else if (array instanceof boolean[]) {
                for (boolean value : (boolean[]) array) {
                    result.add(value);
                }
            } else if (array instanceof long[]) {
                for (long value : (long[]) array) {
                    result.add(value);
                }
            } else if (array instanceof float[]) {
                for (float value : (float[]) array) {
                    result.add(value);
                }
            } else if (array instanceof double[]) {
                for (double value : (double[]) array) {
                    result.add(value);
                }
            } else if (array instanceof short[]) {
                for (short value : (short[]) array) {
                    result.add(value);
                }
            } else if (array instanceof byte[]) {
                for (byte value : (byte[]) array) {
                    result.add(value);
                }
            } else if (array instanceof char[]) {
                for (char value : (char[]) array) {
                    result.add(value);
                }
            }

            return result;
        }
    }


}
