// Stand-in for the LINE SDK (com.linecorp.linesdk): server endpoints of the SDK.
package com.linecorp.linesdk.api;

public class LineEnvConfig {
}
