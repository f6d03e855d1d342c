// Stand-in for the LINE SDK (com.linecorp.linesdk): outcome of a call or of a login.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    /**
     * Lacks the SDK's SERVER_ERROR and AUTHENTICATION_AGENT_ERROR codes.
     */
    SUCCESS, CANCEL, NETWORK_ERROR, INTERNAL_ERROR
}
