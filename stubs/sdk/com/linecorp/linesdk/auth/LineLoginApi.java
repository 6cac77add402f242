// Stand-in for the LINE SDK's com.linecorp.linesdk.auth.LineLoginApi.
// getLoginIntent builds the intent of the LINE login screen (channel id and scope codes as
// extras). The intent handed back to onActivityResult decides the result: extras EXTRA_USER_ID and
// EXTRA_ACCESS_TOKEN (optional EXTRA_DISPLAY_NAME) -> SUCCESS; no intent (RESULT_CANCELED) or a
// missing user id / token -> CANCEL.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public final class LineLoginApi {

    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    /** Request extras. */
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_SCOPES = "scopes";
    /** Result extras. */
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.scopes) {
            scopes.add(scope.getCode());
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        intent.putStringArrayListExtra(EXTRA_SCOPES, scopes);
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        String userId = intent == null ? null : intent.getStringExtra(EXTRA_USER_ID);
        String token = intent == null ? null : intent.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            return LineLoginResult.canceled();
        }
        return LineLoginResult.success(
                new LineProfile(userId, intent.getStringExtra(EXTRA_DISPLAY_NAME)),
                new LineCredential(new LineAccessToken(token)));
    }
}
