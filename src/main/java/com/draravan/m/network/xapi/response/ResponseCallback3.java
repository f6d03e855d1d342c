package com.draravan.m.network.xapi.response;

/**
 * The same callback as ResponseCallback2, under the name the update check uses.
 */
public abstract class ResponseCallback3<T> extends ResponseCallback2<T> {
}
