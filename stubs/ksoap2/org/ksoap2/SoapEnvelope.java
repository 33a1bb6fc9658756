/*
 * Stand-in for the ksoap2 SOAP client library, which no package registry reached here serves:
 * only the members that MainActivity calls, doing the real SOAP 1.1 work.
 */
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	// VER11 is the only version: the envelope written is always SOAP 1.1
	public SoapEnvelope(int version) {
	}
}
