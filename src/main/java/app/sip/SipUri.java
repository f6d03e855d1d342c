/*
 * Declares the contract for a SIP URI, adding to Uri and ParameterHolder the accessors for user
 * info, password, host, port, transport, method and named parameters. Most setters declare
 * ParseException, so callers must handle text that an implementation rejects.
 */
package app.sip;

import header.ParameterHolder;

import java.text.ParseException;
import java.util.Iterator;

public interface SipUri extends Uri, ParameterHolder {

    /**
     * Takes a number and declares InvalidArgumentException rather than ParseException.
     */
    void setMaxForwards(int p) throws android.javax.sip.InvalidArgumentException;

    void setLooseRoute(boolean flag);

    boolean isLooseRoute();

    int getPort();

    boolean isValid();

    String getHost();

    void setHost(String host) throws ParseException;

    String getParameter(String key);

    Iterator getParameterNames();

    int getParameterCount();

    void setParameter(String key, String value) throws ParseException;

    void setHeaderValue(String value) throws ParseException;

    String getUserName();

    void setUser(String site) throws ParseException;

    String getUserInfo();

    void setUserName(String username) throws ParseException;

    void setPassword(String password) throws ParseException;

    String getPassword();

    void setMethodParam(String method) throws ParseException;

    /**
     * Unlike setHost, this setter declares no checked exception.
     */
    void setPort(int p);

    void reset();

    String getPath();

    void clearParameters();

    void setTransport(String transport) throws ParseException;

    String getMethod();

    String getTransport();

    @Override
    String toString();

}
