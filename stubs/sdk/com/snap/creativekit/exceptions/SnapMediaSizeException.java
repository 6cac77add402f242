// Stand-in for Snap Creative Kit (com.snap.creativekit.exceptions.SnapMediaSizeException): a media file
// larger than Creative Kit accepts (100 MB).
package com.snap.creativekit.exceptions;

public class SnapMediaSizeException extends Exception {
    public SnapMediaSizeException(String message) {
        super(message);
    }
}
