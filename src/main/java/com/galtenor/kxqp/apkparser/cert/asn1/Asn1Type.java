package com.galtenor.kxqp.apkparser.cert.asn1;

/**
 * ASN.1 type of an annotated structure or field; ANY when it is not fixed.
 */
public enum Asn1Type {
    ANY
}
