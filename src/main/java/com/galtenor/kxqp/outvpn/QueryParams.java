/*
 * Reads one query parameter from a URI by scanning the still-encoded query for a pair whose name
 * equals the encoded form of the requested name. Only the matched value is then decoded.
 * getQueryParam gives null both when the name is absent and when it is present with an empty
 * value.
 */
package com.galtenor.kxqp.outvpn;

import android.net.Uri;
import android.text.TextUtils;

public class QueryParams {
    public static String getQueryParam(Uri uri, String name) {
        String value = findRawQueryValue(uri, name);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return decodeParam(value);
    }

    private static String decodeParam(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        String val = value.replace("+", "");
        return Uri.decode(val);
    }


    /***
     * @param uri
     * @param queryName
     * @return null if queryName not found in this uri
     */

    private static final String findRawQueryValue(Uri uri, String queryName) {
        if (uri == null || TextUtils.isEmpty(queryName)) {
            return null;
        }

        String query = uri.getEncodedQuery();
        if (TextUtils.isEmpty(query)) {
            return null;
        }

        int queryLength = query.length();
        // Encoding the name lets it be compared directly with the raw query text; for example, a
        // name containing a space is matched as "%20".
        String encodedName = Uri.encode(queryName, null);

        int index = 0;
        while (true) {
            int nextAmpersandIndex = query.indexOf('&', index);

            int name_end;
            if (nextAmpersandIndex != -1) {
                name_end = nextAmpersandIndex;
            } else {
                name_end = queryLength;
            }

            int nextEqualsIndex = query.indexOf('=', index);
            // An '=' beyond the next '&' belongs to a later pair, so this pair has no value; in
            // "a&b=1" the first pair's name ends at the '&' at index 1, not at the '=' at index 3.
            if (nextEqualsIndex > name_end || nextEqualsIndex == -1) {
                nextEqualsIndex = name_end;
            }

            if (nextEqualsIndex - index == encodedName.length()
                    && query.regionMatches(index, encodedName, 0, encodedName.length())) {
                if (nextEqualsIndex == name_end) {
                    // A bare name such as "flag" in "x=1&flag" yields "", which getQueryParam
                    // turns into null.
                    return "";
                } else {
                    return query.substring(nextEqualsIndex + 1, name_end);
                }
            }
            if (nextAmpersandIndex == -1) {
                return null;
            }
            index = nextAmpersandIndex + 1;
        }
    }
}
