// Stand-in for the LINE SDK (com.linecorp.linesdk): open chat OpenChatRoomJoinType.
package com.linecorp.linesdk.openchat;

public enum OpenChatRoomJoinType {
}
