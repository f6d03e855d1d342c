/*
 * Declares an empty final class that holds no members or state.
 */
package com.draravan.m.analytics;

public final class AnalyticsHelper {
}
