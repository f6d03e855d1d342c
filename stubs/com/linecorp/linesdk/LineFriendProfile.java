// Stand-in for the LINE SDK (com.linecorp.linesdk): a friend's profile.
package com.linecorp.linesdk;

public class LineFriendProfile extends LineProfile {
}
