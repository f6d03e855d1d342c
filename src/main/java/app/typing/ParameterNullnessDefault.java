/*
 * Declares a runtime-retained qualifier annotation for type uses and type parameters, applied by
 * default at explicit lower and upper bounds.
 */
package app.typing;

import qualifier.DefaultLocations;
import qualifier.QualifierMarker;
import qualifier.Supertypes;
import qualifier.UseLocation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * It names ParameterQualifier as its supertype and carries no HierarchyRoot mark.
 */
@Supertypes(ParameterQualifier.class)
@DefaultLocations({UseLocation.EXPLICIT_LOWER_BOUND, UseLocation.EXPLICIT_UPPER_BOUND})
@QualifierMarker
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface ParameterNullnessDefault {}
