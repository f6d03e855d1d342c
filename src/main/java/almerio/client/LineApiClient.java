/*
 * Contract of a LINE SDK client covering access tokens, credentials and profiles, friendship and
 * friend lookups, several login paths, logout, channel nonces, open chat room queries, and checks
 * for app installation and token validity. Every method is annotated to return a non-null
 * LineApiResponse. Callers therefore inspect the response for success or error instead of testing
 * the result for null. Arguments marked nullable, such as each nonce, may be omitted, while the
 * annotated non-null ones must always be supplied.
 */
package almerio.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linesdk.Scope;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineFriendProfile;
import com.linecorp.linesdk.LineFriendshipStatus;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.linecorp.linesdk.openchat.MembershipStatus;
import com.linecorp.linesdk.openchat.OpenChatParameters;
import com.linecorp.linesdk.openchat.OpenChatRoomInfo;
import com.linecorp.linesdk.openchat.OpenChatRoomJoinType;
import com.linecorp.linesdk.openchat.OpenChatRoomStatus;

import java.util.List;

public interface LineApiClient {
    
    @NonNull
    LineApiResponse<LineAccessToken> getAccessToken();
    
    @NonNull
    LineApiResponse<LineAccessToken> refreshAccessToken();
    
    @NonNull
    LineApiResponse<LineCredential> getCredential();
    
    @NonNull
    LineApiResponse<LineProfile> getProfile();
    
    @NonNull
    LineApiResponse<LineFriendshipStatus> getFriendshipStatus(@Nullable String nonce);
    
    @NonNull
    LineApiResponse<LineFriendshipStatus> getFriendshipStatusDetailed(@Nullable String channelId, boolean botPrompt);
    
    /**
     * Both lists are required, and all matching profiles come back as a single list inside one
     * response.
     */
    @NonNull
    LineApiResponse<List<LineFriendProfile>> getFriendProfiles(@NonNull List<String> friendIds, @NonNull List<Scope> scopes);
    
    @NonNull
    LineApiResponse<List<LineFriendProfile>> getFriendProfilesWithMeta(@NonNull List<String> friendIds, @NonNull List<Scope> scopes, boolean includeMeta);
    
    @NonNull
    LineApiResponse<LineCredential> verifyToken();
    
    /**
     * The authentication params are required here and in loginWithOptions and loginWithBrowser,
     * while the nonce may be null in every login variant.
     */
    @NonNull
    LineApiResponse<LineLoginResult> login(@NonNull LineAuthenticationParams params, @Nullable String nonce);
    
    @NonNull
    LineApiResponse<LineLoginResult> loginWithOptions(@NonNull LineAuthenticationParams params, @Nullable String nonce, boolean redirectUri);
    
    @NonNull
    LineApiResponse<LineLoginResult> loginWithBrowser(@NonNull LineAuthenticationParams params, @Nullable String nonce);
    
    /**
     * Starts from a caller-supplied token string instead of authentication params.
     */
    @NonNull
    LineApiResponse<LineLoginResult> loginWithChannelToken(@NonNull String oauthToken, @Nullable String nonce);
    
    /**
     * The wildcard payload type gives callers no typed result to read, only the response itself.
     */
    @NonNull
    LineApiResponse<?> logout();
    
    @NonNull
    LineApiResponse<String> getChannelNonce(@NonNull String channelId, @NonNull List<Scope> scopes);
    
    @NonNull
    LineApiResponse<OpenChatRoomInfo> getOpenChatRoomInfo(@NonNull OpenChatParameters parameters);
    
    @NonNull
    LineApiResponse<MembershipStatus> getOpenChatMember(@NonNull String longParam);
    
    @NonNull
    LineApiResponse<OpenChatRoomJoinType> getOpenChatRoomSummary(@NonNull String ticket);
    
    @NonNull
    LineApiResponse<OpenChatRoomStatus> getOpenChatRoomStatus(@NonNull String ticket);
    
    @NonNull
    LineApiResponse<Boolean> isLineAppInstalled();
    
    /**
     * The token and channel id are both passed in explicitly, and the boolean answer arrives
     * wrapped in the response rather than returned directly.
     */
    @NonNull
    LineApiResponse<Boolean> isTokenValid(@NonNull String token, @NonNull String channelId);
}
