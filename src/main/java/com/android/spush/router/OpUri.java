package com.android.spush.router;

import java.util.HashMap;
import java.util.Map;

/**
 * A push action link split into its parts: schemas://host/path?params.
 */
public class OpUri {
    public String schemas;
    public String host;
    public String path;
    public Map<String, String> params = new HashMap<>();

    @Override
    public String toString() {
        return "OpUri{schemas='" + schemas + "', host='" + host + "', path='" + path + "', params=" + params + '}';
    }
}
