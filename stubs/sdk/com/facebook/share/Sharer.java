// Stand-in for the Facebook SDK's com.facebook.share.Sharer: holder of the share result type.
package com.facebook.share;

public interface Sharer {

    /** The outcome of a completed share: the id of the post, when the Facebook app reports one. */
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
