// Stand-in for the LINE SDK (com.linecorp.linesdk).
package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.linesdk.LineApiResponseCode;

/**
 * The login screen. Without network access it finishes at once with a network error result.
 */
public class LineAuthenticationActivity extends Activity {
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_RESPONSE_CODE = "response_code";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent()
                .putExtra(EXTRA_RESPONSE_CODE, LineApiResponseCode.NETWORK_ERROR.name())
                .putExtra(EXTRA_ERROR_MESSAGE, "LINE login server is not reachable"));
        finish();
    }
}
