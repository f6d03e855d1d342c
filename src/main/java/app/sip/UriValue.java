package app.sip;

import java.io.Serializable;
import java.text.ParseException;

/**
 * A header value wrapping a Uri; encodeValue and parseValue convert it to and from text.
 */
public interface UriValue extends Cloneable, Serializable {

    String encodeValue();
    public void parseValue(String val) throws ParseException;

    public Object clone();

    public void setUri(Uri uri);
    public Uri getUri();

    @Override
    public boolean equals(Object ob);

    @Override
    public int hashCode();

    public boolean isSecure();

    @Override
    public String toString();
}
