// Stand-in for Twitter Kit (com.twitter.sdk.android): OAuth 1.0a user token and secret.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public String token;
    public String secret;
}
