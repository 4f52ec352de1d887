/*
 * Stand-in for the Facebook SDK (sign-in and share; no Facebook server is reached):
 * the sharer and the result a finished share reports.
 */
package com.facebook.share;

public interface Sharer {

    /**
     * What FacebookCallback.onSuccess gets for a share.
     */
    final class Result {
        /**
         * Carries no post id, unlike the SDK's Result, whose getPostId names the post.
         */
        public Result() {
        }
    }
}
