/*
 * Registers the device with Amazon SNS. It turns a push token and a JSON user-data string into a
 * platform endpoint ARN, keeps that ARN in preferences, and subscribes it to a topic. subscribe is
 * the entry point and builds one shared static client when none exists. It then calls
 * createOrUpdateEndpoint, which creates an endpoint when no ARN is stored and otherwise rewrites
 * the stored endpoint's CustomUserData. The SDK client calls are synchronous network requests, so
 * each call blocks its thread until the service answers.
 */
package com.draravan.app.feature.messaging;

import android.content.Context;
import android.text.TextUtils;

import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNS;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.draravan.m.lib.R;
import com.draravan.m.network.NetworkEnvironment;
import com.app.common.util.PrefsUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.LOG;

public class AwsSnsRegistrar {

    /**
     * Preference key for the endpoint ARN, which persists across launches. An empty value means no
     * endpoint has been created yet, and that sends createOrUpdateEndpoint into its create branch.
     */
    private static final String END_POINT_KEY = "end_point";
    private static final String TAG = "AwsSnsApi";

    /**
     * createOrUpdateEndpoint dereferences this client without a check, so it must be assigned
     * before that method runs.
     */
    private static AmazonSNS snsClient;

    /**
     * token is the FCM registration token and custom is stored as the endpoint's CustomUserData.
     * The stored ARN is read before branching so both paths start from the same value.
     */
    public static void subscribe(Context context, String token, String custom) {
        String endPoint = PrefsUtils.getString(END_POINT_KEY, "");
        // The first call in a process builds the client from the bundled asset and subscribes the
        // endpoint to the topic. Later calls only create or update the endpoint. If a step throws,
        // the client is dropped, so the next call subscribes again; the cached ARN is not cleared.
        if (snsClient == null) {
            try {
                InputStream stream = context.getAssets().open("AwsCredentials.properties");
                snsClient = new AmazonSNSClient(new PropertiesCredentials(stream));
                // The topic and platform application ARNs read below must belong to this same
                // region for the calls to resolve.
                snsClient.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));
                // When an ARN was already stored, it comes back unchanged and is what gets
                // subscribed.
                endPoint = createOrUpdateEndpoint(context, endPoint, token, custom);
                // The "application" protocol delivers topic messages to the mobile platform
                // endpoint given as the third argument.
                SubscribeRequest subscribeRequest = new SubscribeRequest(
                        context.getString(R.string.topic_arn),
                        "application", endPoint);
                snsClient.subscribe(subscribeRequest);
                LOG.d(TAG, "SubscribeRequest");
            } catch (Exception e) {
                LOG.d(TAG, e.getMessage());
                snsClient = null;
            }
        } else {
            try {
                createOrUpdateEndpoint(context, endPoint, token, custom);
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the stored ARN makes the next call create a fresh endpoint instead of
                // updating the one whose update failed.
                PrefsUtils.putString(END_POINT_KEY, "");
            }
        }
    }

    /**
     * Returns the ARN to use. A new one is created and persisted when endPoint is empty; otherwise
     * the same endPoint comes back after its attributes are updated.
     */
    private static String createOrUpdateEndpoint(Context context, String endPoint, String token, String custom) {
        if (TextUtils.isEmpty(endPoint)) {
            // Production and development builds register under different platform applications,
            // picked by NetworkEnvironment.
            String applicationArn = context.getString(NetworkEnvironment.isProduction() ? R.string.application_arn : R.string.application_arn_dev);
            CreatePlatformEndpointRequest platformEndpointRequest = new CreatePlatformEndpointRequest();
            platformEndpointRequest.setToken(token);
            platformEndpointRequest.setCustomUserData(custom);
            platformEndpointRequest.setPlatformApplicationArn(applicationArn);
            CreatePlatformEndpointResult createPlatformEndpointResult = snsClient.createPlatformEndpoint(platformEndpointRequest);
            endPoint = createPlatformEndpointResult.getEndpointArn();
            // Persisted at once, so later calls, even in a new process, take the update branch.
            PrefsUtils.putString(END_POINT_KEY, endPoint);
            LOG.d(TAG, "createPlatformEndpoint = " + endPoint);
        } else {
            // update the endpoint's custom user data
            Map<String, String> attributesMap = new HashMap<>();
            // Only CustomUserData is sent on this path; the token argument is not written to an
            // existing endpoint here.
            attributesMap.put("CustomUserData", custom);
            SetEndpointAttributesRequest setEndpointAttributesRequest = new SetEndpointAttributesRequest()
                    .withEndpointArn(endPoint)
                    .withAttributes(attributesMap);
            snsClient.setEndpointAttributes(setEndpointAttributesRequest);
            LOG.d(TAG, "updatePlatformEndpoint = " + endPoint);
        }
        return endPoint;
    }

}
