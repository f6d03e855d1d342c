/*
 * An OkHttp interceptor that rewrites each outgoing request with the app's headers before passing
 * it down the chain.
 */
package interceptors;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.draravan.m.common.App;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts the app's user agent and the signed-in user's token on every request.
 */
public class RequestInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        App app = App.getInstance();
        Request.Builder builder = chain.request().newBuilder()
                .header("User-Agent", app.getUserAgent());
        String token = app.getAccount().token;
        // A null or empty token means no token header is sent at all.
        if (!TextUtils.isEmpty(token)) {
            builder.header("token", token);
        }
        return chain.proceed(builder.build());
    }
}
