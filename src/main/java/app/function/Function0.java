/*
 * Extends kotlin.Function as a callable taking no arguments, returning R.
 */
package app.function;

import kotlin.Function;

public interface Function0<R> extends Function<R> {
    R invoke();
}
