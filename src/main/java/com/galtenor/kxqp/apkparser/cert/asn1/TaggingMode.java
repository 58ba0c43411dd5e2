package com.galtenor.kxqp.apkparser.cert.asn1;

/**
 * How an encoded field is tagged; NORMAL uses the tag of its type.
 */
public enum TaggingMode {
    NORMAL
}
