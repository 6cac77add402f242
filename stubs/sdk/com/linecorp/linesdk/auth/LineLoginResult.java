// Stand-in for the LINE SDK's com.linecorp.linesdk.auth.LineLoginResult: the outcome of a LINE login
// (the profile and credential on success).
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

/**
 * Unlike the SDK class, this stub is not Parcelable and has no ID token, error data or
 * isSuccess().
 */
public final class LineLoginResult {

    private final LineApiResponseCode responseCode;
    private final LineProfile lineProfile;
    private final LineCredential lineCredential;

    private LineLoginResult(LineApiResponseCode responseCode, LineProfile lineProfile, LineCredential lineCredential) {
        this.responseCode = responseCode;
        this.lineProfile = lineProfile;
        this.lineCredential = lineCredential;
    }

    static LineLoginResult success(LineProfile lineProfile, LineCredential lineCredential) {
        return new LineLoginResult(LineApiResponseCode.SUCCESS, lineProfile, lineCredential);
    }

    static LineLoginResult canceled() {
        return new LineLoginResult(LineApiResponseCode.CANCEL, null, null);
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public LineProfile getLineProfile() {
        return lineProfile;
    }

    public LineCredential getLineCredential() {
        return lineCredential;
    }

    @Override
    public String toString() {
        return "LineLoginResult{responseCode=" + responseCode + ", lineProfile=" + lineProfile
                + ", lineCredential=" + lineCredential + "}";
    }
}
