// Stand-in for Twitter Kit (com.twitter.sdk.android).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Sign-in. Twitter's servers cannot be reached here, so authorize answers with a failure, as the kit
 * does offline.
 */
public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // Fails at once on the calling thread without opening any screen; Twitter Kit starts a
        // sign-in activity and answers later through onActivityResult.
        callback.failure(new TwitterException("Twitter sign-in is not reachable"));
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
