// Stand-in for the LINE SDK (com.linecorp.linesdk): open chat room.
package com.linecorp.linesdk.openchat;

public class OpenChatRoomInfo {
}
