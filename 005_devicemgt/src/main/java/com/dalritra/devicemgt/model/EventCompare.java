package com.dalritra.devicemgt.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that is compared when two reads of an array's objects are diffed into
 * ManagedObjectUpdateEvents; the names of the marked fields that differ are reported.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EventCompare {
}
