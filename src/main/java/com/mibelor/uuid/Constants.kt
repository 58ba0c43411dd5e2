/*
 * Holds the gateway base address and the SharedPreferences file and key names that UUIDHelper uses
 * for its cached values.
 */
package com.mibelor.uuid

object Constants {
    const val BASE_URL = "https://api.uuid-gateway.example/gw/user/"

    const val UUID_CACHE_FILE = "uuid_cache_file"
    const val UUID_CACHE_KEY = "uuid_cache_key"

    const val UUID_CACHE_AID_KEY = "uuid_cache_aid_key"

    const val UUID_CACHE_FLAG = "uuid_cache_flag"
}
