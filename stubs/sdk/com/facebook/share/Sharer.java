// Stand-in for the Facebook SDK's com.facebook.share.Sharer: holder of the share result type.
package com.facebook.share;

public interface Sharer {

    /** The outcome of a completed share (the project reads nothing from it). */
    final class Result {
    }
}
