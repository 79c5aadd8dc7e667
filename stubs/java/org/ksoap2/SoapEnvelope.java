// Stand-in for the ksoap2-android SOAP client library (no registry here serves it): only what the app calls.
package org.ksoap2;

/** A SOAP envelope of one version; the body is built by SoapSerializationEnvelope. */
public class SoapEnvelope {
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    protected final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
