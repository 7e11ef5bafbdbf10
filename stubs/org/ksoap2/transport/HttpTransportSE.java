// Stand-in for ksoap2's HttpTransportSE: posts the envelope to the URL over HttpURLConnection and
// reads the reply into it. An HTTP error, a SOAP fault or no connection throws. Not the real library.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
	public boolean debug;
	private final String url;

	public HttpTransportSE(String url)
	{
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException
	{
		byte[] request = envelope.writeRequest().getBytes(StandardCharsets.UTF_8);

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", soapAction);
		connection.setFixedLengthStreamingMode(request.length);
		try {
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();

			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + status + " from " + url);

			InputStream in = connection.getInputStream();
			try {
				envelope.readResponse(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
