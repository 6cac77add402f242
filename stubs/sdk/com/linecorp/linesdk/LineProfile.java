// Stand-in for the LINE SDK's com.linecorp.linesdk.LineProfile: the LINE user who logged in.
package com.linecorp.linesdk;

public final class LineProfile {

    private final String userId;
    private final String displayName;

    public LineProfile(String userId, String displayName) {
        this.userId = userId;
        this.displayName = displayName;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "LineProfile{userId='" + userId + "', displayName='" + displayName + "'}";
    }
}
