// Stand-in for the LINE SDK (com.linecorp.linesdk): open chat MembershipStatus.
package com.linecorp.linesdk.openchat;

public enum MembershipStatus {
}
