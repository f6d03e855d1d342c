/*
 * Declares a tel URI as a Uri with parameters, exposing its number, extension, phone context, ISDN
 * subaddress and a global flag; each String setter declares ParseException.
 */
package app.sip;

import header.ParameterHolder;

import java.text.ParseException;

public interface TelUri extends Uri, ParameterHolder {

    void setExtension(String extension) throws ParseException;

    void setNumber(String number) throws ParseException;

    String getNumber();

    String getExtension();

    String getPhoneContext();

    String getIsdnSubAddress();

    void setPhoneContext(String phoneContext) throws ParseException;

    void setIsdnSubAddress(String isdnSubAddress) throws ParseException;

    void setGlobal(boolean global);

    boolean isGlobal();

    @Override
    String toString();

}
