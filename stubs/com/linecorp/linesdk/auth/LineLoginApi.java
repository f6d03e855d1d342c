// Stand-in for the LINE SDK (com.linecorp.linesdk).
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

/**
 * Login entry points. The login screen cannot reach LINE's servers here, so it answers with a network
 * error.
 */
public final class LineLoginApi {

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        // params is ignored and only the channel id travels in the intent, while the SDK puts the
        // login parameters into the intent it returns.
        return new Intent(context, LineAuthenticationActivity.class)
                .putExtra(LineAuthenticationActivity.EXTRA_CHANNEL_ID, channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null,
                    new LineApiError("Callback intent is null"));
        }
        String code = intent.getStringExtra(LineAuthenticationActivity.EXTRA_RESPONSE_CODE);
        return new LineLoginResult(code == null ? LineApiResponseCode.CANCEL : LineApiResponseCode.valueOf(code),
                null, null, new LineApiError(intent.getStringExtra(LineAuthenticationActivity.EXTRA_ERROR_MESSAGE)));
    }
}
