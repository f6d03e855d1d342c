/*
 * Describes one network hop by its transport, host and port.
 */
package app.sip;

public interface HostPort {
    public String getTransport();

    public String getHost();

    public int getPort();

    @Override
    public String toString();
}
