/*
 * Runtime-retained qualifier usable on type uses and type parameters, placed at explicit lower and
 * upper bounds.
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
 * Declares two supertypes: BoundsSupertype and the Magnitude qualifier from this package.
 */
@Supertypes({BoundsSupertype.class, Magnitude.class})
@Locations({UseLocation.EXPLICIT_LOWER_BOUND, UseLocation.EXPLICIT_UPPER_BOUND})
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface TypeBounds {

}
