/*
 * Library-internal LineEnvConfig subclass that adds nothing and inherits every setting unchanged.
 */
package almerio.client;

import androidx.annotation.RestrictTo;

import com.linecorp.linesdk.api.LineEnvConfig;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class DefaultLineEnvConfig extends LineEnvConfig {
}
