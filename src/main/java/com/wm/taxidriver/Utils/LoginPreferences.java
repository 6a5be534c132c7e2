/*
 * Keeps the driver's session and profile in the app's default SharedPreferences behind one shared
 * instance from getActiveInstance. Each value sits under a fixed key held in a field. Getters
 * return a default when the key is absent, mostly an empty string. Setters open a new editor and
 * apply the change, which getters see at once while the disk write happens in the background.
 * logOut resets some of these keys, clears the login flag and restarts at LoginActivity in a fresh
 * task.
 */
package com.wm.taxidriver.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.wm.taxidriver.MainActivity;
import com.wm.taxidriver.activities.LoginActivity;

public class LoginPreferences {

    /**
     * The shared instance, built on the first getActiveInstance call; the context passed on any
     * later call is ignored.
     */
    private static LoginPreferences preferences;
    /**
     * The app's default preferences file, set in the constructor; every getter and setter goes
     * through it.
     */
    private SharedPreferences mPreferences;
    /**
     * Replaced by a new editor in each setter and used only within that call.
     */
    private SharedPreferences.Editor editor;

    /**
     * Each of these strings is the key its value is stored under; changing one leaves earlier
     * stored data under the old key, out of reach.
     */
    private String id = "id";
    private String fullname = "fullname";
    private String user_email = "user_email";
    private String businessName = "businessName";
    private String address = "address";
    private String mobile = "mobile";
    private String latitude = "latitude";
    private String longitude = "longitude";
    private String userImage = "userImage";
    private String firstName = "firstName";
    private String lastName = "lastName";
    private String cityName = "cityName";
    private String stateName = "stateName";
    private String stateId = "stateId";
    private String BookingId = "BookingId";


    /**
     * Stored as booleans, unlike most keys, and read with false as the default.
     */
    private String isLoggedIn = "isLoggedIn";
    private String isRegistered = "isRegistered";

    private String DeviceToken = "DeviceToken";
    private String Type = "Type";
    private String onLineStatus = "onLineStatus";
    private String countryCode = "countryCode";
    private String countryFlag = "countryFlag";
    private String localeCode = "localeCode";

    /**
     * status and rating read back as the string 0 when absent, not as an empty string.
     */
    private String status = "status";
    private String rating = "rating";
    /**
     * Stored as a float and read back as 0 when absent; logOut resets it to 0.
     */
    private String currentKm = "currentKm";
    private String accessToken = "accessToken";
    private String Driver_type = "Driver_type";

    /**
     * The context given at construction, kept so logOut can start LoginActivity.
     */
    private Context context;

    /**
     * Public, so further instances can be made; they all read the same default file, apart from
     * the shared one that getActiveInstance hands out.
     */
    public LoginPreferences(Context mContext) {
        context = mContext;
        setmPreferences(PreferenceManager.getDefaultSharedPreferences(mContext));
    }

    public SharedPreferences getmPreferences() {
        return mPreferences;
    }

    /**
     * Swaps the store that every accessor uses; values written before stay in the old store.
     */
    public void setmPreferences(SharedPreferences mPreferences) {
        this.mPreferences = mPreferences;
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards. Whichever
     * caller comes first fixes the context that logOut later uses.
     */
    public static LoginPreferences getActiveInstance(Context context) {
        if (preferences == null) {
            preferences = new LoginPreferences(context);
        }
        return preferences;
    }


    public String getCountryCode() {
        return mPreferences.getString(countryCode, "");
    }

    /**
     * Like every setter here, apply queues the disk write and returns at once; a later getter
     * already sees the new value.
     */
    public void setCountryCode(String value) {
        editor = mPreferences.edit();
        editor.putString(countryCode, value);
        editor.apply();
    }

    public String getCountryFlag() {
        return mPreferences.getString(countryFlag, "");
    }

    public void setCountryFlag(String value) {
        editor = mPreferences.edit();
        editor.putString(countryFlag, value);
        editor.apply();
    }


    /**
     * Defaults to the string 0 when nothing was stored.
     */
    public String getStatus() {
        return mPreferences.getString(status, "0");
    }

    public void setStatus(String value) {
        editor = mPreferences.edit();
        editor.putString(status, value);
        editor.apply();
    }


    /**
     * Uses 0 as the default, so an absent reading and a real zero look the same.
     */
    public float getCurrentKm() {
        return mPreferences.getFloat(currentKm, 0);
    }

    public void setCurrentKm(float value) {
        editor = mPreferences.edit();
        editor.putFloat(currentKm, value);
        editor.apply();
    }


    public String getRating() {
        return mPreferences.getString(rating, "0");
    }

    public void setRating(String value) {
        editor = mPreferences.edit();
        editor.putString(rating, value);
        editor.apply();
    }


    /**
     * Empty when none was chosen; SplashActivity then falls back to the system language.
     */
    public String getLocaleCode() {
        return mPreferences.getString(localeCode, "");
    }

    public void setLocaleCode(String value) {
        editor = mPreferences.edit();
        editor.putString(localeCode, value);
        editor.apply();
    }

    /**
     * Empty until a token is saved; SplashActivity fetches one only when this is empty.
     */
    public String getDeviceToken() {
        return mPreferences.getString(DeviceToken, "");
    }

    public void setDeviceToken(String value) {
        editor = mPreferences.edit();
        editor.putString(DeviceToken, value);
        editor.apply();
    }

    public String getId() {
        return mPreferences.getString(id, "");
    }

    public void setId(String value) {
        editor = mPreferences.edit();
        editor.putString(id, value);
        editor.apply();
    }

    public String getOnlineStatus() {
        return mPreferences.getString(onLineStatus, "");
    }

    public void setOnlineStatus(String value) {
        editor = mPreferences.edit();
        editor.putString(onLineStatus, value);
        editor.apply();
    }


    /**
     * Get and set the content of the fullname.
     *
     * @return Content of the fullname field.
     */
    public String getFullname() {
        return mPreferences.getString(fullname, "");
    }

    public void setFullname(String value) {
        editor = mPreferences.edit();
        editor.putString(fullname, value);
        editor.apply();
    }


    public String getUser_email() {
        return mPreferences.getString(user_email, "");
    }

    public void setUser_email(String value) {
        editor = mPreferences.edit();
        editor.putString(user_email, value);
        editor.apply();
    }

    /**
     * Get and set the content of the isLoggedIn.
     *
     * @return Content of the isLoggedIn field.
     */
    public boolean getIsLoggedIn() {
        // False until setIsLoggedIn(true) runs; SplashActivity uses it to choose between
        // MainActivity and LoginActivity.
        return mPreferences.getBoolean(isLoggedIn, false);
    }

    public void setIsLoggedIn(boolean value) {
        editor = mPreferences.edit();
        editor.putBoolean(isLoggedIn, value);
        editor.apply();
    }


    public void setIsRegistered(boolean value) {
        editor = mPreferences.edit();
        editor.putBoolean(isRegistered, value);
        editor.apply();
    }

    /**
     * False by default; logOut leaves this flag unchanged.
     */
    public boolean getIsRegistered() {
        return mPreferences.getBoolean(isRegistered, false);
    }


    /**
     * Get and set the content of the businessName.
     *
     * @return Content of the businessName field.
     */
    public String getBusinessName() {
        return mPreferences.getString(businessName, "");
    }

    public void setBusinessName(String value) {
        editor = mPreferences.edit();
        editor.putString(businessName, value);
        editor.apply();
    }

    /**
     * Get and set the content of the Driver_type.
     *
     * @return Content of the Driver_type field.
     */
    public String getDriver_type() {
        return mPreferences.getString(Driver_type, "");
    }

    public void setDriver_type(String value) {
        editor = mPreferences.edit();
        editor.putString(Driver_type, value);
        editor.apply();
    }

    /**
     * Get and set the content of the address.
     *
     * @param value
     */
    public void setAddress(String value) {
        editor = mPreferences.edit();
        editor.putString(address, value);
        editor.apply();
    }

    public String getAddress() {
        return mPreferences.getString(address, "");
    }


    public void setAccessToken(String value) {
        editor = mPreferences.edit();
        editor.putString(accessToken, value);
        editor.apply();
    }

    public String getAccessToken() {
        return mPreferences.getString(accessToken, "");
    }

    /**
     * Get and set the content of the Type.
     *
     * @param value
     */
    public void setType(String value) {
        editor = mPreferences.edit();
        editor.putString(Type, value);
        editor.apply();
    }

    public String getType() {
        return mPreferences.getString(Type, "");
    }

    public void setMobile(String value) {
        editor = mPreferences.edit();
        editor.putString(mobile, value);
        editor.apply();
    }

    public String getMobile() {
        return mPreferences.getString(mobile, "");
    }

    public void setLatitude(String value) {
        editor = mPreferences.edit();
        editor.putString(latitude, value);
        editor.apply();
    }

    public String getLatitude() {
        return mPreferences.getString(latitude, "");
    }


    public void setLongitude(String value) {
        editor = mPreferences.edit();
        editor.putString(longitude, value);
        editor.apply();
    }

    public String getLongitude() {
        return mPreferences.getString(longitude, "");
    }

    /**
     * Get and set the content of the userImage.
     *
     * @param value
     */
    public void setUserImage(String value) {
        editor = mPreferences.edit();
        editor.putString(userImage, value);
        editor.apply();
    }

    public String getUserImage() {
        return mPreferences.getString(userImage, "");
    }

    /**
     * Get and set the content of the firstName.
     *
     * @param value
     */
    public void setFirstName(String value) {
        editor = mPreferences.edit();
        editor.putString(firstName, value);
        editor.apply();
    }

    public String getFirstName() {
        return mPreferences.getString(firstName, "");
    }

    /**
     * Get and set the content of the lastName.
     *
     * @param value
     */
    public void setLastName(String value) {
        editor = mPreferences.edit();
        editor.putString(lastName, value);
        editor.apply();
    }

    public String getLastName() {
        return mPreferences.getString(lastName, "");
    }


    /**
     * Get and set the content of the cityName.
     *
     * @param value
     */
    public void setCityName(String value) {
        editor = mPreferences.edit();
        editor.putString(cityName, value);
        editor.apply();
    }

    public String getCityName() {
        return mPreferences.getString(cityName, "");
    }


    /**
     * Get and set the content of the stateName.
     *
     * @param value
     */
    public void setStateName(String value) {
        editor = mPreferences.edit();
        editor.putString(stateName, value);
        editor.apply();
    }

    public String getStateName() {
        return mPreferences.getString(stateName, "");
    }


    /**
     *  Store The Booking Id
     * @param value
     */

    public void setBookingId(String value) {
        editor = mPreferences.edit();
        editor.putString(BookingId, value);
        editor.apply();
    }

    public String getBookingId() {
        return mPreferences.getString(BookingId, "");
    }

    /**
     * Get and set the content of the stateId.
     *
     * @param value
     */
    public void setStateId(String value) {
        editor = mPreferences.edit();
        editor.putString(stateId, value);
        editor.apply();
    }

    public String getStateId() {
        return mPreferences.getString(stateId, "");
    }




    /**
     * Resets the identity fields by writing empty strings rather than removing keys, zeroes
     * currentKm, and clears the login flag. Keys it does not touch keep their values: the access
     * token, device token, locale code, mobile, first and last name, address, coordinates, booking
     * id and online status. It then opens LoginActivity as a new task and finishes MainActivity's
     * task.
     */
    public void logOut() {
        // Writes go through getActiveInstance, which is this same object when logOut is called on
        // the shared instance.
        LoginPreferences.getActiveInstance(context).setId("");
        LoginPreferences.getActiveInstance(context).setUser_email("");
        LoginPreferences.getActiveInstance(context).setFullname("");
        LoginPreferences.getActiveInstance(context).setUserImage("");


        LoginPreferences.getActiveInstance(context).setCityName("");
        LoginPreferences.getActiveInstance(context).setStateId("");
        LoginPreferences.getActiveInstance(context).setStateName("");
        LoginPreferences.getActiveInstance(context).setType("");
        LoginPreferences.getActiveInstance(context).setCurrentKm(0);



        // Cleared last among the writes; with it false, the next SplashActivity run opens
        // LoginActivity.
        LoginPreferences.getActiveInstance(context).setIsLoggedIn(false);
        Intent i = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-Activity context start an activity, and with CLEAR_TASK the existing
        // task is emptied so LoginActivity becomes its root.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
        // finishAffinity closes that activity and those below it in its task that share its
        // affinity.
        MainActivity.activity.finishAffinity();
    }
}
