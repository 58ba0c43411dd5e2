package com.galtenor.kxqp.apkparser.cert.asn1;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation which provides the rule for parsing a Java field of an ASN.1 structure.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Asn1Field {

    /**
     * Returns the type of the annotated field.
     */
    Asn1Type type();

    /**
     * Returns the {@code index} at which this field appears in the ASN.1 structure.
     */
    int index() default 0;

    /**
     * Returns the ASN.1 class used by this field in its encoded form.
     */
    TagClass cls() default TagClass.AUTOMATIC;

    /**
     * Returns the {@code tagging} used by this field in its encoded form.
     */
    TaggingMode tagging() default TaggingMode.NORMAL;

    /**
     * Returns the {@code tagNumber} used by this field in its encoded form.
     */
    int tagNumber() default -1;

    /**
     * Returns {@code true} if this field is optional.
     */
    boolean optional() default false;

    /**
     * Returns the ASN.1 element type used by this field.
     */
    Asn1Type elementType() default Asn1Type.ANY;
}
