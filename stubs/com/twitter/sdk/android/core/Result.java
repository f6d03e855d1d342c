// Stand-in for Twitter Kit (com.twitter.sdk.android): a successful result.
package com.twitter.sdk.android.core;

public class Result<T> {
    public T data;
}
