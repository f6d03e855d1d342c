/*
 * Repeatable, runtime-retained annotation for methods and constructors that carries a string array
 * and is linked to NameQualifier. Several occurrences on one element are gathered into the nested
 * MethodQualifiers container.
 */
package app.annotation;

import qualifiers.MethodQualifierMarker;
import qualifiers.MethodQualifierMeta;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Java requires a container's retention to be at least as long as this annotation's, and its
 * targets to be a subset of this one's. MethodQualifiers keeps RUNTIME and the same two targets.
 */
@MethodQualifierMarker
@MethodQualifierMeta(qualifier = NameQualifier.class)
@Documented
@Repeatable(MethodQualifier.MethodQualifiers.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface MethodQualifier {
    /**
     * Arguments.
     *
     * @return The arguments.
     */
    String[] value();

    /**
     * Repeated annotations.
     */
    @MethodQualifierMarker
    @MethodQualifierMeta(qualifier = NameQualifier.class)
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
    @interface MethodQualifiers {
        // When more than one MethodQualifier appears, the compiler fills this array with them in
        // source order.
        MethodQualifier[] value();
    }
}
