package app.sip;

import android.javax.sip.SipException;

import java.util.ListIterator;

import message.RoutedMessage;

/**
 * resolveHostPort declares SipException, while listHops declares nothing; its ListIterator is raw,
 * so callers cast each element themselves.
 */
public interface HostPortResolver {

    /** Resolves the next host port for the given message.
     */
    HostPort resolveHostPort(RoutedMessage message)
            throws SipException;

    /** List the host ports for the given message.
     * @param message -- the message to route.
     * @return -- a list of host ports.
     */
    ListIterator listHops(RoutedMessage message);

    /** Get a default host port.
     */
    HostPort getDefaultHostPort();
}
