/*
 * Runtime-retained qualifier with no elements. It is tied to null literals, is the default for
 * Void at lower-bound locations, and lists no supertypes.
 */
package app.annotation;

import qualifiers.ForLiterals;
import qualifiers.LiteralKind;
import qualifiers.QualifierMarker;
import qualifiers.Supertypes;
import qualifiers.UseLocation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@ForLiterals(LiteralKind.NULL)
@qualifiers.DefaultLocation(types = Void.class, value = UseLocation.LOWER_BOUND)
@Supertypes({})
@qualifiers.QualifierFlag
@QualifierMarker
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface MarkerAnnotation {
}
