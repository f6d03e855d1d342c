/*
 * Runtime-retained type-use qualifier carrying an int value. Its supertype is MagnitudeSupertype,
 * and it may be used at receiver, parameter and return locations.
 */
package app.annotation;

import qualifiers.Locations;
import qualifiers.Supertypes;
import qualifiers.UseLocation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The value element defaults to -1 when no argument is given.
 */
@Supertypes(MagnitudeSupertype.class)
@Locations({UseLocation.RECEIVER, UseLocation.PARAMETER, UseLocation.RETURN})
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE})
public @interface Magnitude {
    /**
     * The magnitude.
     */
    int value() default -1;
}
