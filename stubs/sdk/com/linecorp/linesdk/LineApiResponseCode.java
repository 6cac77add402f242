// Stand-in for the LINE SDK's com.linecorp.linesdk.LineApiResponseCode: the outcome of a LINE login.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL
}
