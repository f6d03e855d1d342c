/*
 * Runs a social sign-in with Facebook, Google, LINE or Twitter and reports the outcome once, as
 * PluginResponse text, to the callback given to login. login stores that callback and posts the
 * chosen provider's flow to the UI thread. Google and LINE start an activity for result, while
 * Facebook and Twitter hand off to their SDK clients. The host must forward every activity result
 * to onActivityResult, which routes it by request code, and the Facebook and Twitter callbacks
 * then call back into this handler. Statuses are 0 for success, 1 for thrown exceptions and
 * Facebook errors, 2 for cancel and 3 for other provider failures.
 */
package com.draravan.mobile.feature.sns

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.linecorp.linesdk.LineAccessToken
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.LineIdToken
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import com.linecorp.linesdk.auth.LineLoginResult
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterAuthToken
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import org.apache.cordova.plugin.base.PluginResponse
import org.json.JSONObject

class SnsLoginHandler {

    /**
     * Created lazily for each Facebook attempt and set back to null by login and by sendResponse,
     * so Facebook results reach it only while a login is pending.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Kept across logins once created, because onActivityResult compares against its requestCode
     * to route Twitter results.
     */
    private var twitterClient: TwitterAuthClient? = null
    /**
     * Callback of the pending login; it is non-null only between login and the first sendResponse,
     * which invokes it and then clears it, and its Boolean result is ignored.
     */
    private var callback: ((String) -> Boolean)? = null

    /**
     * Returns whether event names a supported provider, where true only means the flow was posted
     * and the real outcome arrives later through callback. For null or an unknown name it returns
     * false, but the callback has already been stored by then.
     */
    fun login(activity: Activity, event: String?, callback: (String) -> Boolean): Boolean {
        // Reset so that doFacebookLogin builds a new CallbackManager for this attempt instead of
        // reusing one left from an earlier login.
        callbackManager = null
        this.callback = callback
        return when (event) {
            "facebook" -> {
                loginWithFacebook(activity)
                true
            }
            "google" -> {
                loginWithGoogle(activity)
                true
            }
            "line" -> {
                loginWithLine(activity)
                true
            }
            "twitter" -> {
                loginWithTwitter(activity)
                true
            }
            else -> false
        }
    }

    /**
     * Facebook
     */
    private fun loginWithFacebook(activity: Activity) {
        // Posted to the UI thread, so login returns before the Facebook flow actually starts.
        activity.runOnUiThread {
            doFacebookLogin(activity)
        }
    }

    private fun doFacebookLogin(activity: Activity) {
        // Logging out any current token makes every call go through the full login flow rather
        // than keep the existing session.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut()
        }
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create()
        }
        // Registered on the shared LoginManager before logging in, so the result routed through
        // callbackManager reaches a FacebookLoginCallback bound to this handler.
        LoginManager.getInstance()
            .registerCallback(callbackManager, FacebookLoginCallback(this))
        LoginManager.getInstance()
            .logInWithReadPermissions(activity, listOf("public_profile", "email"))
    }

    /**
     * Google
     */
    private fun loginWithGoogle(activity: Activity) {
        activity.runOnUiThread {
            doGoogleLogin(activity)
        }
    }

    private fun doGoogleLogin(activity: Activity) {
        try {
            GoogleSignIn.getLastSignedInAccount(activity)
            // Asks for an ID token and a server auth code; onActivityResult reports a missing
            // server auth code as a cancel.
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Scope("profile"))
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID")
                .requestServerAuthCode("YOUR_GOOGLE_WEB_CLIENT_ID")
                .requestEmail()
                .build()
            val accountClient = GoogleSignIn.getClient(activity, gso)
            val intent = accountClient.signInIntent
            // The result returns through onActivityResult with RequestCode.GOOGLE, and only if the
            // host activity forwards it.
            activity.startActivityForResult(intent, RequestCode.GOOGLE)
        } catch (exception: Exception) {
            // Any failure while building or starting the sign-in is reported at once as status 1.
            sendResponse(1, exception.message ?: "error", null)
        }
    }

    /**
     * Line
     */
    private fun loginWithLine(activity: Activity) {
        activity.runOnUiThread {
            doLineLogin(activity)
        }
    }

    private fun doLineLogin(activity: Activity) {
        try {
            // Asks for the profile, OpenID Connect and email scopes; the login screen returns with
            // RequestCode.LINE.
            val intent = LineLoginApi.getLoginIntent(
                activity, "YOUR_LINE_CHANNEL_ID", LineAuthenticationParams.Builder().scopes(
                    listOf(
                        com.linecorp.linesdk.Scope.PROFILE,
                        com.linecorp.linesdk.Scope.OPENID_CONNECT,
                        com.linecorp.linesdk.Scope.OC_EMAIL
                    )
                ).build()
            )
            activity.startActivityForResult(intent, RequestCode.LINE)
        } catch (exception: Exception) {
            sendResponse(1, exception.message ?: "error", null)
        }
    }

    /**
     * Twitter
     */
    private fun loginWithTwitter(activity: Activity) {
        activity.runOnUiThread {
            doTwitterLogin(activity)
        }
    }

    private fun doTwitterLogin(activity: Activity) {
        try {
            val session = TwitterCore.getInstance().sessionManager?.activeSession
            if (twitterClient == null) {
                twitterClient = TwitterAuthClient()
            }
            // The client is created once and then kept, so its requestCode stays available to
            // onActivityResult, and TwitterLoginCallback receives the outcome.
            twitterClient!!.authorize(activity, TwitterLoginCallback(this))
        } catch (exception: Exception) {
            sendResponse(1, exception.message ?: "error", null)
        }
    }

    private fun hasValidGoogleAccount(account: GoogleSignInAccount?): Boolean {
        return account != null &&
                !account.idToken.isNullOrEmpty() &&
                !account.serverAuthCode.isNullOrEmpty()
    }

    /**
     * True only when the session has a non-null auth token whose token and secret are both
     * non-empty; TwitterLoginCallback reports anything else as a cancel.
     */
    private fun hasTwitterSession(session: TwitterSession?): Boolean {
        return session != null &&
                session.authToken != null &&
                !session.authToken.token.isNullOrEmpty() &&
                !session.authToken.secret.isNullOrEmpty()
    }

    /**
     * Sends a Graph API "me" request on the given token for id, name, gender, first and last name,
     * email and picture, and the answer arrives asynchronously in handleFacebookProfile.
     */
    private fun requestFacebookProfile(token: AccessToken) {
        val request = GraphRequest.newMeRequest(token) { `object`, response ->
            handleFacebookProfile(`object`, response)
        }
        val param = Bundle()
        param.putString("fields", "id,name,gender,first_name,last_name,email,picture")
        request.parameters = param
        request.executeAsync()
    }

    /**
     * A non-null profile is sent whole as the success data; otherwise the Graph error text, or
     * "error", goes out with status 3.
     */
    private fun handleFacebookProfile(data: JSONObject?, response: GraphResponse?) {
        if (data != null) {
            sendResponse(0, "success", data)
        } else {
            sendResponse(
                3,
                response?.error?.toString() ?: "error", null
            )
        }
    }

    ///////////////////////////////////////////////////////////////////

    private fun sendResponse(status: Int, message: String, data: JSONObject?) {
        // Data is handed to setData as its JSON text rather than as an object, and is left unset
        // when null.
        val response = PluginResponse<Any?>()
        response.setStatus(status)
        response.setMessage(message)
        if (data != null) {
            response.setData(data.toString())
        }
        // Invoking the callback and then clearing it, along with callbackManager, means only the
        // first response of each login is delivered; with no pending login this does nothing.
        callback?.invoke(response.toString())
        callbackManager = null
        callback = null
    }

    /**
     * The success data has the form {"authToken": token, "authTokenSecret": secret}, taken from
     * the Twitter session.
     */
    private fun sendTwitterToken(token: TwitterAuthToken) {
        sendResponse(
            0, "success",
            JSONObject().put("authToken", token.token).put("authTokenSecret", token.secret)
        )
    }

    /**
     * Success data carries idToken and serverAuthCode; with Android's org.json, a null idToken
     * removes that key instead of storing null.
     */
    private fun sendGoogleSuccess(account: GoogleSignInAccount) {
        sendResponse(
            0, "success",
            JSONObject().put("idToken", account.idToken)
                .put("serverAuthCode", account.serverAuthCode)
        )
    }

    /**
     * A null LineIdToken gives a null rawString, so with Android's org.json the "idToken" key is
     * left out and only "accessToken" remains.
     */
    private fun sendLineSuccess(token: LineAccessToken, idToken: LineIdToken?) {
        sendResponse(
            0, "success",
            JSONObject().put("accessToken", token.tokenString)
                .put("idToken", idToken?.rawString)
        )

    }

    /**
     * Order matters here: the LINE and Google codes are checked first, then the Twitter client's
     * own code. Everything else goes to the Facebook callbackManager, which is null once no
     * Facebook login is pending, so such results are then dropped.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == RequestCode.LINE) {
            try {
                val result: LineLoginResult = LineLoginApi.getLoginResultFromIntent(intent)
                when (result.responseCode) {
                    LineApiResponseCode.SUCCESS -> {
                        // Login successful
                        val accessToken = result.lineCredential
                        // A SUCCESS code without credentials is still treated as a provider error,
                        // with status 3.
                        if (accessToken == null) {
                            sendResponse(3, result.errorData.toString(), null)
                            return
                        }

                        sendLineSuccess(accessToken.accessToken, result.lineIdToken)
                    }
                    LineApiResponseCode.CANCEL -> {
                        sendResponse(2, "cancel", null)
                    }
                    else -> {
                        sendResponse(3, result.errorData.toString(), null)
                    }
                }
            } catch (exception: Exception) {
                // Reading the login result from the intent failed, which is reported as status 1.
                sendResponse(1, exception.message
                    ?: "error", null)
            }
        } else if (requestCode == RequestCode.GOOGLE) {
            try {
                val task = GoogleSignIn.getSignedInAccountFromIntent(intent)
                // getResult throws ApiException when sign-in did not succeed, and the catch below
                // turns that into status 3.
                val account = task.getResult(ApiException::class.java)
                // Only serverAuthCode is required here; an account without it is reported as a
                // cancel, with status 2.
                if (account != null && !account.serverAuthCode.isNullOrEmpty()) {
                    sendGoogleSuccess(account)
                } else {
                    sendResponse(2, "cancel", null)
                }
            } catch (exception: ApiException) {
                sendResponse(3, exception.message
                    ?: "error", null)
            }
        } else if (twitterClient != null && requestCode == twitterClient!!.requestCode) {
            // The Twitter client then calls TwitterLoginCallback, which sends the response.
            twitterClient!!.onActivityResult(requestCode, resultCode, intent)
        } else {
            callbackManager?.onActivityResult(requestCode, resultCode, intent)
        }
    }

    /**
     * These request codes come back through onActivityResult; they must differ from the Twitter
     * and Facebook codes, because the earlier branches there win.
     */
    private interface RequestCode {
        companion object {
            const val GOOGLE = 9009
            const val LINE = 9008
        }
    }

    /**
     * Bridges Facebook SDK results back into the handler: success fetches the profile before
     * responding, cancel is status 2 and errors are status 1.
     */
    internal class FacebookLoginCallback(private val handler: SnsLoginHandler) :
        FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult) {
            handler.requestFacebookProfile(result.accessToken)
        }

        override fun onCancel() {
            handler.sendResponse(2, "cancel", null)
        }

        override fun onError(error: FacebookException) {
            handler.sendResponse(1, error.message ?: "error", null)
            // After an authorization failure any cached token is dropped, the same state that
            // doFacebookLogin sets up before each attempt.
            if (error is FacebookAuthorizationException) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut()
                }
            }
        }
    }

    /**
     * Turns the Twitter result into a response: a session with a usable token and secret is a
     * success, an incomplete one is a cancel and a failure is status 3.
     */
    internal class TwitterLoginCallback(private val handler: SnsLoginHandler) :
        Callback<TwitterSession>() {
        override fun success(result: Result<TwitterSession>) {
            if (handler.hasTwitterSession(result.data)) {
                handler.sendTwitterToken(result.data.authToken)
            } else {
                handler.sendResponse(2, "cancel", null)
            }
        }

        override fun failure(exception: TwitterException?) {
            handler.sendResponse(3, exception?.message
                ?: "error", null)
        }
    }
}
