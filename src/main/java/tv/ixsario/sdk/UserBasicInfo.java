/*
 * Immutable result of XcServiceClient.getUserBasicInfo; coins is an Integer so that an answer
 * without coins can be told apart from a balance of 0.
 */
package tv.ixsario.sdk;

/** The signed-in user as the server gives it; coins is null when unknown. */
public class UserBasicInfo {
	private final int id;
	private final String username;
	private final Integer coins;

	public UserBasicInfo(int id, String username, Integer coins) {
		this.id = id;
		this.username = username;
		this.coins = coins;
	}

	public int getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public Integer getCoins() {
		return coins;
	}
}
