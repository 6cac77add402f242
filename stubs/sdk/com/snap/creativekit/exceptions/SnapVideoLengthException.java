// Stand-in for Snap Creative Kit (com.snap.creativekit.exceptions.SnapVideoLengthException): a video longer
// than Creative Kit accepts (60 seconds).
package com.snap.creativekit.exceptions;

public class SnapVideoLengthException extends Exception {
    public SnapVideoLengthException(String message) {
        super(message);
    }
}
