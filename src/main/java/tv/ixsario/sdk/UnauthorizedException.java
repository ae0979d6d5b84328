/*
 * Thrown unwrapped by XcServiceClient.call on HTTP 401, with the request path as its message.
 */
package tv.ixsario.sdk;

/** The server refused the access token or the credentials. */
public class UnauthorizedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public UnauthorizedException(String message) {
		super(message);
	}
}
