package com.galtenor.kxqp.gs.view.freeaccount;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the view (by its id name in the carousel item layout) that a {@link CarouselItem} field
 * fills; Carousel.setParams reads it at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IdName {
    String name();
}
