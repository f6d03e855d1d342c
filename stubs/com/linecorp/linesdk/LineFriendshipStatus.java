// Stand-in for the LINE SDK (com.linecorp.linesdk): whether the user is a friend of the channel's bot.
package com.linecorp.linesdk;

public class LineFriendshipStatus {
}
