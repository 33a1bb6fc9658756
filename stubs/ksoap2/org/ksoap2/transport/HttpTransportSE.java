/* Stand-in for ksoap2's HttpTransportSE (see org.ksoap2.SoapEnvelope): POSTs an envelope, reads its answer. */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		// Only a SoapSerializationEnvelope gets past this cast, whereas ksoap2's transport writes
		// any SoapEnvelope.
		SoapSerializationEnvelope soapEnvelope = (SoapSerializationEnvelope) envelope;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(soapEnvelope.write().getBytes(StandardCharsets.UTF_8));
			}
			// a SOAP Fault comes with status 500, in the error stream
			int status = connection.getResponseCode();
			try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
				if (in == null)
					throw new IOException("HTTP " + status);
				soapEnvelope.parse(in);
			}
		} finally {
			connection.disconnect();
		}
	}
}
