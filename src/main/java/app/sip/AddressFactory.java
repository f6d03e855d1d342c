package app.sip;

public interface AddressFactory {

    SipUri createSipUri(String username, String host) throws java.text.ParseException;

    TelUri createTelURL(String phoneNumber)
            throws java.text.ParseException;

    UriValue createHeader(String contactFileName, Uri uri)
            throws java.text.ParseException;
    /**
     * Each parse method declares ParseException, while wrapUri declares none because it receives
     * an already built Uri.
     */
    UriValue parseHeader(String headerVal) throws  java.text.ParseException;
    UriValue wrapUri(Uri uri);
    Uri parseUri(String uriString) throws java.text.ParseException;


}
