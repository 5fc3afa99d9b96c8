// Stand-in for the ksoap2 SOAP client (not served by the registry): only the members the app calls.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public final int version;
    /** The request body, written by HttpTransportSE. */
    public Object bodyOut;
    /** The result text of the answer, read by HttpTransportSE. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
