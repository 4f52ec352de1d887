package com.koushikdutta.async.future;

/**
 * Stand-in for Ion's (AndroidAsync's) completion callback: gets either the exception or the result.
 */
public interface FutureCallback<T> {

    void onCompleted(Exception e, T result);
}
