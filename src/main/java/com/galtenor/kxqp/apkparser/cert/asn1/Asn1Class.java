package com.galtenor.kxqp.apkparser.cert.asn1;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation which provides the ASN.1 type of the ASN.1 structure represented via the Java class annotated
 * by this annotation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Asn1Class {
    /**
     * Runtime retention lets this type be read by reflection from the annotated class.
     */
    Asn1Type type();
}
