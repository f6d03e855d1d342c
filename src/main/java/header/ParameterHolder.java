package header;

import java.text.ParseException;
import java.util.Iterator;

/**
 * 带参数(name=value)的头或 URI
 */
public interface ParameterHolder {

    String getParameter(String name);

    void setParameter(String name, String value) throws ParseException;

    Iterator getParameterNames();

    void removeParameter(String name);
}
