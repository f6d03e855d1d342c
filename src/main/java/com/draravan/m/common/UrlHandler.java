package com.draravan.m.common;

/**
 * Marks the classes that route the app's links (AppLinkRouter).
 */
public interface UrlHandler {
}
