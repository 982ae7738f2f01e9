/*
 * Keeps the user's session and settings in the shared-preferences file named user. These cover
 * phone, ids, token, login and tag flags, the wxcode value, region, coordinates and a test flag.
 * Each setter writes one key with apply, which updates memory at once and saves to disk in the
 * background. Each getter returns a fixed default when its key is absent.
 */
package cn.ralrizo.user.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.ralrizo.user.YueChaApp;

public class UserData {
    /**
     * The context argument is ignored. Preferences come from YueChaApp.context, which must be set
     * before any UserData is built, or the field initializer throws.
     */
    public UserData(Context context) {

    }

    SharedPreferences preferences = YueChaApp.context.getSharedPreferences("user", Context.MODE_MULTI_PROCESS);

    /**
     * Only ever writes false, so getIsFirst returns true until this is first called and false
     * afterwards.
     */
    public void setIsFirst() {
        preferences.edit().putBoolean("first", false).apply();
    }

    public boolean getIsFirst() {
        return preferences.getBoolean("first", true);
    }

    public void setPhone(String phone) {
        preferences.edit().putString("phone", phone).apply();
    }

    public String getPhone() {
        return preferences.getString("phone", "");
    }

    public void setUserId(String userId) {
        preferences.edit().putString("id", userId).apply();
    }

    public String getUserId() {
        return preferences.getString("id", "");
    }
    public void setMid(String mid) {
        preferences.edit().putString("mid", mid).apply();
    }

    public String getMid() {
        return preferences.getString("mid", "");
    }

    public void setRid(String rid) {
        preferences.edit().putString("rid", rid).apply();
    }

    public String getRid() {
        return preferences.getString("rid", "");
    }

    public void setToken(String token) {
        preferences.edit().putString("token",token).apply();
    }

    public String getToken() {
        return preferences.getString("token", "");
    }
    public void setTag(boolean isTag) {
        preferences.edit().putBoolean("isTag",isTag).apply();
    }

    public boolean getIsTag() {
        return preferences.getBoolean("isTag",false);
    }
    public void setLogin(boolean isLogin) {
        preferences.edit().putBoolean("login",isLogin).apply();
    }

    public boolean getLogin() {
        return preferences.getBoolean("login",false);
    }
    public void setWxCode(String wxCode) {
        preferences.edit().putString("wxcode",wxCode).apply();
    }

    public String getWxCode() {
        return preferences.getString("wxcode","");
    }
    public void setRegion(String regionId) {
        preferences.edit().putString("regionId",regionId).apply();
    }
    public String getRegion() {
        return preferences.getString("regionId","");
    }
    /**
     * Coordinates are narrowed to float, which keeps about seven significant digits, and both read
     * back as 0 when unset.
     */
    public void setLatitude(double Latitude) {
        preferences.edit().putFloat("Latitude", (float) Latitude).apply();
    }
    public void setLongitude(double Longitude) {
        preferences.edit().putFloat("Longitude", (float) Longitude).apply();
    }

    public float getLatitude() {
        return preferences.getFloat("Latitude",0);
    }

    public float getLongitude() {
        return preferences.getFloat("Longitude",0);
    }

    public void setIsTest(boolean isTest){
        preferences.edit().putBoolean("test",isTest).apply();
    }
    public boolean getIsTest(){
        return preferences.getBoolean("test",false);
    }
}
