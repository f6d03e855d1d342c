// Stand-in for the LINE SDK (com.linecorp.linesdk): permissions asked for at login.
package com.linecorp.linesdk;

public class Scope {
    public static final Scope PROFILE = new Scope();
    public static final Scope OPENID_CONNECT = new Scope();
    public static final Scope OC_EMAIL = new Scope();
}
