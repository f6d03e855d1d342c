/*
 * Declares an empty final class with no members or behavior.
 */
package com.draravan.app.feature.messaging;

public final class MessagingHelper {

}
