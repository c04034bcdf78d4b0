// Stand-in for the ksoap2 SOAP client library, which no registry here serves. Only the members that
// the app calls are written; see stubs/README in the project README.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
}
