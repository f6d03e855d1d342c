/*
 * Hosts one Flutter page full screen. newIntent puts the url and top bar style into the intent. On
 * a first creation only, onCreate reads them back and turns a non-zero style into the page's
 * native private props. It then adds the MainFlutterFragment to the container at once.
 */
package io.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.draravan.m.lib.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A full-screen Flutter page (login launchpad, language, address ...) holding one
 * MainFlutterFragment for the url it was started with.
 */
public class MainFlutterActivity extends AppCompatActivity {
    private static final String EXTRA_URL = "param_url";

    public static Intent newIntent(Context context, String url) {
        // Style 0 means no top bar style is passed to the page.
        return newIntent(context, url, 0);
    }

    /**
     * A topbarStyle other than 0 is passed to the page as nativePrivateProps.topbar_style.
     */
    public static Intent newIntent(Context context, String url, int topbarStyle) {
        Intent intent = new Intent(context, MainFlutterActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(BridgeActions.topbarStyleKey, topbarStyle);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context, such as the application, needs the
            // new task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_flutter);
        // After a recreation the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String url = intent.getStringExtra(EXTRA_URL);
            int topbarStyle = intent.getIntExtra(BridgeActions.topbarStyleKey, 0);
            JSONObject privateProps = null;
            // Example: style 2 gives props with the topbarStyleKey entry set to 2, while style 0
            // leaves props null.
            if (topbarStyle != 0) {
                try {
                    privateProps = new JSONObject().put(BridgeActions.topbarStyleKey, topbarStyle);
                } catch (JSONException ignore) {
                }
            }
            MainFlutterFragment fragment = MainFlutterFragment.newInstance(url, privateProps);
            // commitNow adds the fragment synchronously, and allowing state loss keeps it from
            // throwing once state is saved. The class simple name serves as the tag.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flutterFragmentContainer, fragment, MainFlutterFragment.class.getSimpleName())
                    .commitNowAllowingStateLoss();
        }
    }
}
