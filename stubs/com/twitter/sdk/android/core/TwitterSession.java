// Stand-in for Twitter Kit (com.twitter.sdk.android): a signed-in user's session.
package com.twitter.sdk.android.core;

public class TwitterSession {
    private TwitterAuthToken authToken;

    public TwitterAuthToken getAuthToken() {
        // Never set in this stub, so this is always null; a Twitter Kit session carries the user's
        // OAuth token.
        return authToken;
    }
}
