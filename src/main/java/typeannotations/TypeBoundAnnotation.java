/*
 * Runtime-kept type qualifier for type uses and type parameters. Its meta-annotations make it the
 * default on lower bounds, place it under TopQualifier and allow it only on explicit bounds.
 */
package typeannotations;

import qualifiers.DefaultFor;
import qualifiers.SubtypeOf;
import qualifiers.TargetLocations;
import qualifiers.TypeUseLocation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@DefaultFor(TypeUseLocation.LOWER_BOUND)
@SubtypeOf(TopQualifier.class)
@TargetLocations({TypeUseLocation.EXPLICIT_LOWER_BOUND, TypeUseLocation.EXPLICIT_UPPER_BOUND})
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface TypeBoundAnnotation {
}
