// Stand-in for the LINE SDK (com.linecorp.linesdk): an access token.
package com.linecorp.linesdk;

public class LineAccessToken {
    private String tokenString;

    public String getTokenString() {
        return tokenString;
    }
}
