/*
 * Key names for stored preferences: notification on/off and interval, the last notification and
 * place, image saving, and camera, login and publish toggles.
 */
package com.selberix.mopho.constants;

public class MophoPref {
	public final static String NOTIFICATIONS_TOGGLE="mophoStartNotifications";
	public final static String SAVE_TOGGLE="mophoSaveImageToggle";
	public final static String INTERVAL_LIST="mophoNotificationInterval";
	public final static String LASTNOTIFICATION="notification_last";
	public final static String LASTPLACE="mopholastplace";
	public final static String STARTCAMERA_TOGGLE="mophoStartCamera";
	public final static String LOGIN_TOGGLE="fbookLoginToggle";
	public final static String FACEBOOKPUBLISH_TOGGLE="fbookPublishToggle";
}
