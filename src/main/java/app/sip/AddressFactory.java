package app.sip;

public interface AddressFactory {

    SipUri createSipUri(String username, String host) throws java.text.ParseException;

    TelUri createTelURL(String phoneNumber)
            throws java.text.ParseException;

    UriValue createHeader(String contactFileName, Uri2 uri)
            throws java.text.ParseException;
    /**
     * Each parse method declares ParseException, while wrapUri declares none because it receives
     * an already built Uri2.
     */
    UriValue parseHeader(String headerVal) throws  java.text.ParseException;
    UriValue wrapUri(Uri2 uri);
    Uri2 parseUri(String uriString) throws java.text.ParseException;


}
