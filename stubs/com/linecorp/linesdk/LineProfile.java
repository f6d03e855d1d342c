// Stand-in for the LINE SDK (com.linecorp.linesdk): a user profile.
package com.linecorp.linesdk;

/**
 * Empty here, whereas the SDK's profile carries the user id, display name, picture URL and status
 * message.
 */
public class LineProfile {
}
