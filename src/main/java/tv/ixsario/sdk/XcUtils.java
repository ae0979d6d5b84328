/*
 * Static string checks; isMobile accepts 13800138000 and refuses 12800138000, whose second digit
 * is 2.
 */
package tv.ixsario.sdk;

public class XcUtils {

	/** An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits. */
	public static boolean isMobile(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	public static String trimToEmpty(String s) {
		return s == null ? "" : s.trim();
	}
}
