// Stand-in for the Facebook SDK's com.facebook.AccessToken: the token of the Facebook user who
// logged in, and the process-wide "current" token that LoginManager sets and clears.
package com.facebook;

public final class AccessToken {

    private static volatile AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public static boolean isCurrentAccessTokenActive() {
        return current != null;
    }

    @Override
    public String toString() {
        // The token itself is kept out of logs.
        return "{AccessToken userId:" + userId + "}";
    }
}
