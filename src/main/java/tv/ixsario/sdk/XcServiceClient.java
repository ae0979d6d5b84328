/*
 * Every server call goes through call, which form-encodes name / value pairs, posts them to
 * serverUrl plus the path and parses the answer as one JSON object. A 401 becomes
 * UnauthorizedException; I/O and JSON errors become a RuntimeException carrying the path.
 * getUserBasicInfo and signIn are thin wrappers for the account calls.
 */
package tv.ixsario.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the payment and account server. serverUrl is the one setting for the server's base
 * address: every server call of the library reads it.
 */
public class XcServiceClient {

	/**
	 * Read at every call, so tests can point it elsewhere after the class has loaded.
	 */
	public static String serverUrl = System.getProperty("ixsario.server", "http://localhost:8080");

	/** The token's user; a token that the server refuses throws UnauthorizedException. */
	public static UserBasicInfo getUserBasicInfo(String accessToken) throws UnauthorizedException {
		JSONObject json = call("/user/info", "access_token", accessToken);
		// has is checked first because optInt would turn a missing field into 0.
		Integer coins = json.has("coins") ? json.optInt("coins") : null;
		return new UserBasicInfo(json.optInt("id"), json.optString("username"), coins);
	}

	/** Asks the server for an access token; refused credentials throw UnauthorizedException. */
	public static String signIn(String username, String password, String clientId, String clientSecret) {
		return call("/oauth/token", "username", username, "password", password,
				"client_id", clientId, "client_secret", clientSecret).optString("access_token");
	}

	/** Posts the name / value pairs as a form to serverUrl + path and returns the JSON answer. */
	public static JSONObject call(String path, Object... params) {
		StringBuilder form = new StringBuilder();
		try {
			// params must alternate name and value; an odd count throws
			// ArrayIndexOutOfBoundsException before anything is sent.
			for (int i = 0; i < params.length; i += 2) {
				Object value = params[i + 1] == null ? "" : params[i + 1];
				form.append(i == 0 ? "" : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(value.toString(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + path).openConnection();
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Checked before getInputStream, which throws IOException for error codes and would
			// hide the 401 inside a plain RuntimeException.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				throw new UnauthorizedException(path);
			}
			InputStream in = conn.getInputStream();
			try {
				// The \\A delimiter makes next() return the whole body as one token.
				return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			} finally {
				in.close();
			}
		} catch (IOException | JSONException e) {
			throw new RuntimeException(path, e);
		}
	}
}
