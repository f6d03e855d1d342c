// Stand-in for the LINE SDK (com.linecorp.linesdk): open chat OpenChatRoomStatus.
package com.linecorp.linesdk.openchat;

public enum OpenChatRoomStatus {
}
