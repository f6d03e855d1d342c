package almerio.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import auth.Scope;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.d_2;
import com.linecorp.linesdk.e_2;
import com.linecorp.linesdk.f_2;
import com.linecorp.linesdk.g;
import com.linecorp.linesdk.i_2;
import com.linecorp.linesdk.l_2;
import com.linecorp.linesdk.openchat.OpenChatRoomInfo;

import java.util.List;

public interface LineApiClient {
    
    @NonNull
    g<LineAccessToken> getAccessToken();
    
    @NonNull
    g<LineAccessToken> refreshAccessToken();
    
    @NonNull
    g<LineCredential> getCredential();
    
    @NonNull
    g<LineProfile> getProfile();
    
    @NonNull
    g<f_2> getFriendshipStatus(@Nullable String nonce);
    
    @NonNull
    g<f_2> getFriendshipStatusDetailed(@Nullable String channelId, boolean botPrompt);
    
    @NonNull
    g<List<l_2>> getFriendProfiles(@NonNull List<String> friendIds, @NonNull List<Scope> scopes);
    
    @NonNull
    g<List<l_2>> getFriendProfilesWithMeta(@NonNull List<String> friendIds, @NonNull List<Scope> scopes, boolean includeMeta);
    
    @NonNull
    g<i_2> verifyToken();
    
    @NonNull
    g<e_2> login(@NonNull d_2 scopes, @Nullable String nonce);
    
    @NonNull
    g<e_2> loginWithOptions(@NonNull d_2 scopes, @Nullable String nonce, boolean redirectUri);
    
    @NonNull
    g<e_2> loginWithBrowser(@NonNull d_2 scopes, @Nullable String nonce);
    
    @NonNull
    g<e_2> loginWithChannelToken(@NonNull String oauthToken, @Nullable String nonce);
    
    @NonNull
    g<?> logout();
    
    @NonNull
    g<String> getChannelNonce(@NonNull String channelId, @NonNull List<Scope> scopes);
    
    @NonNull
    g<OpenChatRoomInfo> getOpenChatRoomInfo(@NonNull com.linecorp.linesdk.openchat.d_2 ticket);
    
    @NonNull
    g<com.linecorp.linesdk.openchat.f_2> getOpenChatMember(@NonNull String longParam);
    
    @NonNull
    g<com.linecorp.linesdk.openchat.b_2> getOpenChatRoomSummary(@NonNull String ticket);
    
    @NonNull
    g<com.linecorp.linesdk.openchat.e_2> getOpenChatRoomStatus(@NonNull String ticket);
    
    @NonNull
    g<Boolean> isLineAppInstalled();
    
    @NonNull
    g<Boolean> isTokenValid(@NonNull String token, @NonNull String channelId);
}
