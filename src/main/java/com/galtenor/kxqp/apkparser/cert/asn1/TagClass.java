package com.galtenor.kxqp.apkparser.cert.asn1;

/**
 * ASN.1 tag class of an encoded field; AUTOMATIC takes the class from the field's type.
 */
public enum TagClass {
    AUTOMATIC
}
