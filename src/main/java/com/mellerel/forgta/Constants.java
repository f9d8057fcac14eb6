/*
 * Holds the plugin's version string, a fully qualified class name as text, and string keys named
 * for guest login, payment limits, button visibility, analysis and other settings.
 */
package com.mellerel.forgta;

public class Constants {
	/**
	 * Unlike the other members this field is not final, so any code can reassign it at runtime.
	 */
	public static String VERSIONCODE = "1.0.2";
	/**
	 * A class name stored as a string, not as a class reference.
	 */
	public static final String JARNAME = "com.mellerel.forgta.GtaMellerelImpl";
	public static final String GTA_FONTS = "gta_fonts";
	public static final String ISGUEST = "enableguest";
	public static final String ISFLOFIN = "forcelogin";
	public static final String OPID = "opid";
	public static final String LOHINMODE = "loginmodel";
	public static final String IS_DELETE_GUEST = "delete_guest";
	public static final String KEY_PAY_RESTRAIN = "pay_restrain";
	public static final String KEY_JA_PAY_RESTRAIN = "ja_pay_restrain";
	public static final String FACEBOOK_VISIBILITY = "facebook_visibility";
	public static final String TWITTER_VISIBILITY = "twitter_visibility";
	public static final String GOOGLE_VISIBILITY = "google_visibility";
	public static final String GTARCADE_VISIBILITY = "gtarcade_visibility";
	public static final String JA_LOGIN_VISIBILITY = "ja_login_visibility";
	public static final String DIALOG_VISIBILITY = "dialog_visibility";
	public static final String KEY_OPEN_ANALYSIS ="open_analysis";
	public static final String GAME_APP_NAME="game_app_name";
	public static final String FACEBOOK_USER_FRIENDS_FLAG = "facebook_user_friends_flag";
	public static final String GUEST_LOADING_SHOW = "guest_loading_show";
	public static final String MEET_POLITICAL_REGISTER_URL = "meet_political_register_url";
}
