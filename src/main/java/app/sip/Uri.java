/*
 * Common contract for the SIP URI types: a scheme string, an absolute flag, a text form and a
 * public clone.
 */
package app.sip;

import java.io.Serializable;

/**
 * common-class abstraction for SIP Uri's.
 */
public interface Uri extends Cloneable, Serializable {
    /**
     * Shared by SipUri and TelUri; getScheme tells the two kinds apart.
     */
    public String getScheme();

    public boolean isAbsolute();

    @Override
    public String toString();

    public Object clone();
}
