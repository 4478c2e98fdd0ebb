/*
 * Builds "&"-joined key=value parameters and sends them to a URL passed through CdnConfig.route,
 * in the query string of a GET or the body of a POST. For https URLs the connection's socket
 * factory is wrapped so sockets enable only TLSv1.2. fetchJson uses fixed timeouts and returns
 * null on any failure, keeping the raw reply in lastResponse; requestJson takes a caller timeout
 * and turns failures into strings it still parses, so it throws JSONException instead. The params
 * builder only grows, so one instance carries one parameter set for all its sends.
 */
package com.melrabex.chatroulette.request;

import app.chat.CdnConfig;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpRequest {
	/**
	 * Filled as given by the add methods; addParam("s", "x") then addIntParam(5, "n") yields
	 * s=x&n=5.
	 */
	private final StringBuilder params = new StringBuilder();

	/**
	 * Set only by fetchJson when sending or parsing fails; it is null when a GET reply had an
	 * empty body.
	 */
	String lastResponse = null;

	private static void configureSsl(String url, HttpURLConnection connection) {
		try {
			// Decided from the url before routing; a failing cast or factory lookup is caught and
			// leaves the connection's own factory in place.
			if (url.startsWith("https")) {
				final HttpsURLConnection https = (HttpsURLConnection) connection;
				SSLSocketFactory factory = https.getSSLSocketFactory();
				TlsSocketFactory tls = new TlsSocketFactory();
				// The existing factory becomes the delegate, so it still creates the sockets and
				// only their enabled protocols change.
				tls.delegate = factory;
				https.setSSLSocketFactory(tls);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * GET sends the params in the query string and returns the first line of
	 * the reply; POST writes them to the body and returns the whole reply.
	 * Returns "UnknownHost" when the host cannot be resolved and "" on other
	 * errors.
	 */
	private String sendRequest(String url, boolean get) {
		HttpURLConnection connection = null;
		try {
			// The query string is added only when params exist, so a bare URL gets no trailing
			// "?".
			if (get) {
				connection = (HttpURLConnection) (params.length() > 0 ? new URL(CdnConfig.route(
						new StringBuilder(url).append("?").append(params)
								.toString())) : new URL(CdnConfig.route(url))).openConnection();
			} else {
				connection = (HttpURLConnection) new URL(CdnConfig.route(url)).openConnection();
			}

			if (get) {
				configureSsl(url, connection);
				connection.setInstanceFollowRedirects(true);
				connection.setReadTimeout(65000);
				connection.setConnectTimeout(65000);
				connection.setUseCaches(false);

				// Reading the status sends the request before the body is opened; a status of 400
				// or more makes getInputStream throw, which ends in "".
				connection.getResponseCode();
				connection.getResponseMessage();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				try {
					// Only the first line is returned; readLine gives null on an empty body.
					return reader.readLine();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					reader.close();
				}
			} else {
				configureSsl(url, connection);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setUseCaches(false);
				connection.setReadTimeout(28000);
				connection.setConnectTimeout(28000);
				PrintWriter out = new PrintWriter(
						connection.getOutputStream());
				if (params.length() > 0) {
					out.write(params.toString());
					out.flush();
				}
				// Closing the writer ends the body before the reply is read; with no params the
				// stream is still opened and closed, so the POST goes out with an empty body.
				out.close();
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new InputStreamReader(
							connection.getInputStream()));
					final StringBuilder retStr = new StringBuilder();
					String line;

					// Lines are joined with no separator, which leaves a JSON reply's meaning
					// intact since its line breaks are whitespace.
					while ((line = reader.readLine()) != null) {
						retStr.append(line);
					}
					return retStr.toString();
				} finally {
					if (reader != null)
						try {
							reader.close();
						} catch (Exception e) {
						}
				}
			}
		} catch (UnknownHostException e) {
			// A distinct text lets a raw reply show an unresolvable host; as JSON it fails to
			// parse in fetchJson.
			return "UnknownHost";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		// Reached after any other exception, and after a GET whose readLine threw.
		return "";
	}

	/**
	 * "&" is prefixed only when params already has content, so the first pair has none.
	 */
	public void addParam(String key, String value) {
		if (params.length() > 0) {
			params.append("&");
		}
		params.append(key).append("=").append(value);
	}

	/**
	 * Same joining as addParam, with the value given before the key.
	 */
	public void addIntParam(int value, String key) {
		if (params.length() > 0) {
			params.append("&");
		}
		params.append(key).append("=").append(value);
	}

	public void addLongParam(long value, String key) {
		if (params.length() > 0) {
			params.append("&");
		}
		params.append(key).append("=").append(value);
	}

	public void addEdParam(String pp) {
		addParam("ed", pp);
	}

	/** Wraps another factory so that every socket it makes only enables TLSv1.2. */
	public static final class TlsSocketFactory extends
			javax.net.ssl.SSLSocketFactory {
		/**
		 * Must be set before any socket is made; configureSsl assigns it right after construction.
		 */
		javax.net.ssl.SSLSocketFactory delegate;

		@Override
		public String[] getDefaultCipherSuites() {
			return delegate.getDefaultCipherSuites();
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return delegate.getSupportedCipherSuites();
		}

		@Override
		public Socket createSocket(Socket s, String host, int port,
				boolean autoClose) throws IOException {
			SSLSocket sslSocket = (SSLSocket) delegate.createSocket(s, host,
					port, autoClose);
			// Replaces whatever protocols the delegate enabled, so a peer without TLSv1.2 fails
			// the handshake.
			sslSocket.setEnabledProtocols(new String[] { "TLSv1.2" });
			return sslSocket;
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException {
			SSLSocket sslSocket = (SSLSocket) delegate.createSocket(host, port);
			sslSocket.setEnabledProtocols(new String[] { "TLSv1.2" });
			return sslSocket;
		}

		@Override
		public Socket createSocket(String host, int port,
				InetAddress localHost, int localPort) throws IOException {
			SSLSocket sslSocket = (SSLSocket) delegate.createSocket(host,
					port, localHost, localPort);
			sslSocket.setEnabledProtocols(new String[] { "TLSv1.2" });
			return sslSocket;
		}

		@Override
		public Socket createSocket(InetAddress host, int port)
				throws IOException {
			SSLSocket sslSocket = (SSLSocket) delegate.createSocket(host, port);
			sslSocket.setEnabledProtocols(new String[] { "TLSv1.2" });
			return sslSocket;
		}

		@Override
		public Socket createSocket(InetAddress address, int port,
				InetAddress localAddress, int localPort) throws IOException {
			SSLSocket sslSocket = (SSLSocket) delegate.createSocket(address,
					port, localAddress, localPort);
			sslSocket.setEnabledProtocols(new String[] { "TLSv1.2" });
			return sslSocket;
		}
	}

	/**
	 * Any exception, including parsing "" or "UnknownHost", returns null and keeps the raw text in
	 * lastResponse; on success lastResponse is left as it was.
	 */
	public JSONObject fetchJson(String url, boolean get) {
		String result = null;

		try {
			result = this.sendRequest(url, get);
			return new JSONObject(result);
		} catch (Exception e) {
			lastResponse = result;
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike fetchJson it never returns null: failures become "" or "UnknownHost", and parsing
	 * those throws JSONException to the caller.
	 */
	public JSONObject requestJson(String url, int timeout, boolean get)
			throws JSONException {
		String result = "";
		HttpURLConnection connection = null;
		try {
			if (get) {
				connection = (HttpURLConnection) (params.length() > 0 ? new URL(CdnConfig.route(
						new StringBuilder(url).append("?").append(params)
								.toString())) : new URL(CdnConfig.route(url))).openConnection();
			} else {
				connection = (HttpURLConnection) new URL(CdnConfig.route(url)).openConnection();
			}

			if (get) {
				configureSsl(url, connection);
				connection.setInstanceFollowRedirects(true);
				connection.setReadTimeout(timeout);
				connection.setConnectTimeout(timeout);
				connection.setUseCaches(false);

				connection.getResponseCode();
				connection.getResponseMessage();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				try {
					result = reader.readLine();
					// A null first line becomes "", so the final parse throws JSONException rather
					// than failing on null.
					if (result == null)
						result = "";
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					reader.close();
				}
			} else {
				configureSsl(url, connection);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setUseCaches(false);
				connection.setReadTimeout(timeout);
				connection.setConnectTimeout(timeout);
				PrintWriter out = new PrintWriter(
						connection.getOutputStream());
				if (params.length() > 0) {
					out.write(params.toString());
					out.flush();
				}
				out.close();
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new InputStreamReader(
							connection.getInputStream()));
					final StringBuilder retStr = new StringBuilder();
					String line;

					while ((line = reader.readLine()) != null) {
						retStr.append(line);
					}
					result = retStr.toString();
				} finally {
					if (reader != null)
						try {
							reader.close();
						} catch (Exception e) {
						}
				}
			}
		} catch (UnknownHostException e) {
			// Name-resolution failure and this timeout type both yield the same "UnknownHost"
			// text.
			result = "UnknownHost";
		} catch (ConnectTimeoutException e) {
			result = "UnknownHost";
		} catch (Exception e) {
			result = "";
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		// Parsing runs outside the try, so "" or "UnknownHost" throws JSONException here.
		return new JSONObject(result);
	}
}
