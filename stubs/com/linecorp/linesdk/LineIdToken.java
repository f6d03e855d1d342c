// Stand-in for the LINE SDK (com.linecorp.linesdk): an OpenID Connect id token.
package com.linecorp.linesdk;

public class LineIdToken {
    private String rawString;

    public String getRawString() {
        return rawString;
    }
}
