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

// The "ElementType.TYPE_USE" and "ElementType.TYPE_PARAMETER" targets allows this annotation to
// be used on types.
@Supertypes({})
@DefaultLocations({UseLocation.EXPLICIT_LOWER_BOUND, UseLocation.EXPLICIT_UPPER_BOUND})
@qualifier.HierarchyRoot
@QualifierMarker
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface NonNullTypeDefault {}
