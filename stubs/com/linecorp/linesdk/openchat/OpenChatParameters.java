// Stand-in for the LINE SDK (com.linecorp.linesdk): open chat room creation parameters.
package com.linecorp.linesdk.openchat;

public class OpenChatParameters {
}
