package app.annotation;

import qualifiers.MethodNamesMeta;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Method names.
 */
@MethodNamesMeta(qualifier = NameQualifier.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface MethodNames {

    /**
     * The method names.
     *
     * @return The method names.
     */
    String[] value();
}
