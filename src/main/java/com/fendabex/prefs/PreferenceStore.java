/*
 * Keeps user, login, notification, refresh-time and FCM ID values in one private SharedPreferences
 * file. The constructor opens the file and a single Editor, which every setter reuses. Each setter
 * commits synchronously, so the value is written before it returns. Getters read the file directly
 * and use a default for any missing key.
 */
package com.fendabex.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendabex.model.UserInfo;

import java.util.HashMap;

public class PreferenceStore {

    // Shared preferences file name
    private static final String PREFER_NAME = "loyalty_club";

    // All Shared Preferences Keys
    private static final String KEY_USER_NAME = "name";
    private static final String KEY_USER_EMAIL = "email";
    private static final String KEY_USER_MOBILE = "mobile";
    private static final String KEY_MOBILE_NUMBER = "mobile_number";
    private static final String KEY_IS_WAITING_FOR_SMS = "IsWaitingForSms";
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";
    private static final String KEY_NOTIFICATION = "notifications";
    private static final String KEY_LAST_REFRESHED_TIME = "dateTimeLastRefreshed";
    private static final String KEY_NOTIFICATION_STATUS = "notification_status";
    private static final String KEY_FCM_ID = "fcm_id";

    // Shared Preferences reference
    SharedPreferences preferences;

    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context context;

    // Shared pref mode
    int mode = Context.MODE_PRIVATE;

    // Constructor
    public PreferenceStore(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences(PREFER_NAME, mode);
        // Shared by all setters; each one commits right after its puts, so no change waits for a
        // later commit.
        editor = preferences.edit();
    }


    public String getFcmId() {
        return preferences.getString(KEY_FCM_ID, null);
    }

    /**
     * Appends with a "|" separator: a stored "a" plus "b" becomes "a|b", and with nothing stored
     * the result is just "b".
     */
    public void addNotification(String notification) {

        // get old notifications
        String oldNotifications = getNotifications();

        if (oldNotifications != null) {
            oldNotifications += "|" + notification;
        } else {
            oldNotifications = notification;
        }

        editor.putString(KEY_NOTIFICATION, oldNotifications);

        // commit changes
        editor.commit();

    }

    public void saveString(String key, String value) {

        editor.putString(key, value);

        // commit changes
        editor.commit();

    }

    /**
     * Also marks the user as logged in; no method here sets that flag back to false.
     */
    public void saveUser(String name, String email, String mobile) {
        // Storing user details in pref
        editor.putString(KEY_USER_NAME, name);
        editor.putString(KEY_USER_EMAIL, email);
        editor.putString(KEY_USER_MOBILE, mobile);
        editor.putBoolean(KEY_IS_LOGGEDIN, true);

        // commit changes
        editor.commit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        // Uses a literal key that isFirstTimeLaunch reads back with the same text.
        editor.putBoolean("IsFirstTimeLaunch", isFirstTime);
        editor.commit();
    }

    public String getMobileNumber() {
        return preferences.getString(KEY_MOBILE_NUMBER, null);
    }

    public void setLastRefreshed(String dateTime) {
        editor.putString(KEY_LAST_REFRESHED_TIME, dateTime);
        editor.commit();
    }

    public void setWaitingForSms(boolean isWaiting) {
        editor.putBoolean(KEY_IS_WAITING_FOR_SMS, isWaiting);
        editor.commit();
    }

    public String getNotifications() {
        return preferences.getString(KEY_NOTIFICATION, null);
    }

    public void setFcmId(String fcmId) {
        editor.putString(KEY_FCM_ID, fcmId);
        editor.commit();
    }

    public void setNotificationStatus(boolean enabled) {
        editor.putBoolean(KEY_NOTIFICATION_STATUS, enabled);
        editor.commit();
    }

    /**
     * Returns null when no name is stored. UserInfo takes email, name and mobile in that order,
     * unlike saveUser.
     */
    public UserInfo getUser() {

        if (preferences.getString(KEY_USER_NAME, null) != null) {
            String name, mobile, email;
            name = preferences.getString(KEY_USER_NAME, null);
            mobile = preferences.getString(KEY_USER_MOBILE, null);
            email = preferences.getString(KEY_USER_EMAIL, null);

            return new UserInfo(email, name, mobile);
        }

        return null;
    }

    public void setMobileNumber(String mobileNumber) {
        editor.putString(KEY_MOBILE_NUMBER, mobileNumber);
        editor.commit();
    }

    /**
     * The map keys are the preference keys name, email and mobile; a value is null when it was
     * never saved.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        // user name
        user.put(KEY_USER_NAME, preferences.getString(KEY_USER_NAME, null));
        // user email id
        user.put(KEY_USER_EMAIL, preferences.getString(KEY_USER_EMAIL, null));
        user.put(KEY_USER_MOBILE, preferences.getString(KEY_USER_MOBILE, null));
        return user;
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install counts as a first launch until
        // setFirstTimeLaunch(false) is saved.
        return preferences.getBoolean("IsFirstTimeLaunch", true);
    }

    public boolean isLoggedIn() {
        return this.preferences.getBoolean(KEY_IS_LOGGEDIN, false);
    }

    public boolean isNotificationEnabled() {
        // Notifications count as enabled until setNotificationStatus(false) is saved.
        return this.preferences.getBoolean(KEY_NOTIFICATION_STATUS, true);
    }

    public boolean isWaitingForSms() {
        return preferences.getBoolean(KEY_IS_WAITING_FOR_SMS, false);
    }


    public String getLastRefreshed() {
        // Empty when never set; BusinessesFragment treats that, through StringUtils.isNullOrEmpty,
        // as never refreshed and fetches.
        return preferences.getString(KEY_LAST_REFRESHED_TIME, "");
    }


    public void clearNotifications() {
        // Putting null removes the key, so getNotifications returns null and the next
        // addNotification starts a new list.
        editor.putString(KEY_NOTIFICATION, null);
        editor.commit();
    }
}
