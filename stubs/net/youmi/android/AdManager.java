package net.youmi.android;

/**
 * Stand-in for the YouMi ad SDK, which no registry serves: it takes the one
 * call the app makes and shows no ads.
 */
public class AdManager {
	public static void init(String appId, String appSecret, int requestInterval, boolean testMode, String version) {
	}
}
