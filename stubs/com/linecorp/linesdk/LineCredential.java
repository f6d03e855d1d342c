// Stand-in for the LINE SDK (com.linecorp.linesdk): the credential of a signed-in user.
package com.linecorp.linesdk;

public class LineCredential {
    private LineAccessToken accessToken;

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
