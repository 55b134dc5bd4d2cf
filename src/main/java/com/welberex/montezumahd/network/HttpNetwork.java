/*
 * Sends one HTTP request and returns the open connection only when its status is under 400, and
 * reports every failure as NetworkException.
 */
package com.welberex.montezumahd.network;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * INetwork over HttpURLConnection.
 */
class HttpNetwork implements INetwork {

	@Override
	public HttpURLConnection openConnection(String url, Map<String, String> headers, int timeout, String method,
			byte[] body) throws NetworkException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod(method != null ? method : "GET");
			// headers must not be null, because the loop reads its entry set.
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			// The body is written and its stream closed before the status is read, because reading
			// the response completes the request.
			if (body != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = connection.getResponseCode();
			// On status 400 and up the connection is closed here, so a caller never has to
			// disconnect a failed one.
			if (status >= 400) {
				connection.disconnect();
				throw new NetworkException("HTTP " + status + " for " + url);
			}
			return connection;
		} catch (IOException e) {
			throw new NetworkException(e);
		}
	}
}
