// Stand-in for the LINE SDK's com.linecorp.linesdk.LineAccessToken: the access token of a LINE login.
package com.linecorp.linesdk;

public final class LineAccessToken {

    private final String tokenString;

    public LineAccessToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }

    @Override
    public String toString() {
        // The token itself is kept out of logs.
        return "LineAccessToken{#####}";
    }
}
