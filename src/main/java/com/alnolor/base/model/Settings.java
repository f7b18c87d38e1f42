/*
 * Wraps a private SharedPreferences file named settings_app behind one lazily created instance,
 * with typed getters and setters for app timestamps, purchase flags, event flags, device identity
 * and test-device status. Most accessors go through the generic get and put, which pick the
 * SharedPreferences call from the value's runtime type and fall back to Gson JSON for other types.
 * Creating the instance also records the install date on first run. Writes use apply, so later
 * reads in this process see them at once while the disk write happens in the background.
 */
package com.alnolor.base.model;

import app.core.AppContextHolder;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import util.AppLog;
import util.DateUtils;

import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

public class Settings {
    private static Settings instance;
    private final String KEY_TIME_LAST_POPUP_SPLASH = "pref_key_time_last_popup_splash";
    private final String KEY_TIME_START_APP = "pref_key_time_start_app";
    private final String KEY_DATE_INSTALL = "pref_key_date_install";
    private final String KEY_TIME_SHOW_UPDATE = "pref_key_time_show_update";
    private final String KEY_ADS_TIME_SHOW_POPUP = "pref_key_ads_time_show_popup";
    private final String KEY_ADS_TIME_SHOW_REWARD = "pref_key_ads_time_show_reward";
    private final String KEY_PURCHASE_SKU_ = "pref_key_purchase_sku_";
    private final String KEY_FIRST_SHOW_POLICY = "pref_key_first_show_policy";
    private final String KEY_EVENT_ = "pref_key_event_";
    private final String KEY_COUNTRY_IP_INFO = "pref_key_country_ip_info";
    private final String KEY_DEVICE_ID_AUTO_GEN = "pref_key_device_id_auto_gen";
    private final String KEY_TEST_DEVICE= "pref_key_test_device";

    /**
     * Static, so the preferences file is opened once and shared even if more than one Settings is
     * built through the public constructor.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Session flag for checkIS: -1 means not yet decided, 1 means enabled, 0 means the random draw
     * did not enable it. It is never stored, so each new instance decides again.
     */
    public int status = -1;


    public Settings() {
        if (sharedPreferences == null) {
            sharedPreferences = AppContextHolder.getContext().getSharedPreferences("settings_app", Context.MODE_PRIVATE);
        }

        // Runs on every construction but writes only when no install date is stored yet.
        setDateInstall();
    }

    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    public String countryIpInfo() {
        return get(KEY_COUNTRY_IP_INFO, "");
    }

    public void countryIpInfo(String country) {
        put(KEY_COUNTRY_IP_INFO, country);
    }

    /**
     * If the draw sets status to 1, every later call returns true. Otherwise status becomes 0 and
     * the draw is never repeated, so later calls go straight to the network check: false only when
     * the configured ads network is "max", true otherwise.
     */
    public boolean checkIS(){
        // On first check, one in five chance of being enabled for this session
        if(status==-1){
            Random random  = new Random();

            if(random.nextInt(5)==0){
                status=1;
            }
        }

        if(status==1){
            return true;
        }

        status=0;

        String ads_network = BaseConfig.getInstance().getConfig_ads().getAds_network();

        if(ads_network.equals("max")){
            AppLog.log("check IS false step 0");
            return false;
        }

        return true;
    }

    public long timeShowReward() {
        return get(KEY_ADS_TIME_SHOW_REWARD, 0L);
    }

    public void timeShowReward(long time) {
        put(KEY_ADS_TIME_SHOW_REWARD, time);
    }

    public void remove(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    public int testDevice() {
        return get(KEY_TEST_DEVICE, 0);
    }

    /**
     * Stores 2 for a test device and 1 otherwise, so testDevice returning 0 means the flag was
     * never set; isTestDevice treats 0 and 1 alike.
     */
    public void testDevice(boolean is_test) {
        put(KEY_TEST_DEVICE, is_test ? 2 : 1);
    }

    public boolean isTestDevice() {
        return get(KEY_TEST_DEVICE, 0) == 2;
    }

    public String getDateInstall() {
        String date = get(KEY_DATE_INSTALL, "");
        // Fills in a missing date, for example after clear, with today's date before reading it
        // back.
        if (date.equals("")) {
            setDateInstall();
        }
        return get(KEY_DATE_INSTALL, "");
    }

    /**
     * Removes every key, including the install date and the generated device id, so the next
     * deviceId call makes a new UUID.
     */
    public void clear() {
        sharedPreferences.edit().clear().apply();
    }

    public String deviceId() {
        // Generated once and stored. The second read returns the stored value, so later calls give
        // the same id until clear or remove deletes it.
        if (TextUtils.isEmpty(get(KEY_DEVICE_ID_AUTO_GEN, ""))) {
            put(KEY_DEVICE_ID_AUTO_GEN, UUID.randomUUID().toString());
        }
        return get(KEY_DEVICE_ID_AUTO_GEN, "");
    }

    public long getTimeStartApp() {
        return get(KEY_TIME_START_APP, 0L);
    }

    public void setTimeStartApp(long time_start_app) {
        put(KEY_TIME_START_APP, time_start_app);
    }

    public boolean isFirstShowPolicy() {
        return get(KEY_FIRST_SHOW_POLICY, true);
    }

    public void checkFirstShowPolicy() {
        put(KEY_FIRST_SHOW_POLICY, false);
    }

    public long getTimeShowPopup() {
        return get(KEY_ADS_TIME_SHOW_POPUP, 0L);
    }

    public void setTimeShowPopup(long time) {
        put(KEY_ADS_TIME_SHOW_POPUP, time);
    }

    public long getTimeShowUpdate() {
        return get(KEY_TIME_SHOW_UPDATE, 0L);
    }

    public void setTimeShowUpdate(long time) {
        put(KEY_TIME_SHOW_UPDATE, time);
    }

    /**
     * Each SKU has its own key: sku "pro" reads pref_key_purchase_sku_pro, and a SKU never set
     * reads false.
     */
    public boolean isPurChase(String sku) {
        return get(KEY_PURCHASE_SKU_ + sku, false);
    }

    public void setPurchase(String sku, boolean purchased) {
        put(KEY_PURCHASE_SKU_ + sku, purchased);
    }

    public long timeLastPopupSplash() {
        return get(KEY_TIME_LAST_POPUP_SPLASH, 0L);
    }

    public void timeLastPopupSplash(long time) {
        put(KEY_TIME_LAST_POPUP_SPLASH, time);
    }

    /**
     * Records the launch time and resets the popup time to 0.
     */
    public void startApp() {
        setTimeStartApp(System.currentTimeMillis());
        setTimeShowPopup(0);
    }

    public void setDateInstall() {
        String date = get(KEY_DATE_INSTALL, "");
        if (!date.equals("")) {
            return;
        }
        int year;
        int month;
        int day;
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so a month value of 2 is stored as 3.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Stored as year, month and day joined by hyphens, with month and day passed through
        // DateUtils.formatDateNumber.
        put(KEY_DATE_INSTALL, (year + "-" + DateUtils.formatDateNumber(month) + "-" + DateUtils.formatDateNumber(day)));
    }

    public void setEventPushed(String key) {
        // Spaces become underscores, so "app open" and "app_open" share one flag.
        put(KEY_EVENT_ + key.replaceAll(" ", "_"), true);
    }

    public boolean eventPushed(String key) {
        return get(KEY_EVENT_ + key.replaceAll(" ", "_"), false);
    }

    /**
     * The runtime class of defaultValue picks the getter, so passing 0 instead of 0L reads an int
     * and fails on a stored long. That ClassCastException, like the NullPointerException from a
     * null default, lands in the catch and yields defaultValue.
     */
    public <T> T get(String key, T defaultValue) {
        try {
            if (defaultValue.getClass() == String.class) {
                return (T) sharedPreferences.getString(key, (String) defaultValue);
            }
            if (defaultValue.getClass() == Boolean.class) {
                return (T) (Boolean) sharedPreferences.getBoolean(key, (Boolean) defaultValue);
            }
            if (defaultValue.getClass() == Float.class) {
                return (T) (Float) sharedPreferences.getFloat(key, (Float) defaultValue);
            }
            if (defaultValue.getClass() == Integer.class) {
                return (T) (Integer) sharedPreferences.getInt(key, (Integer) defaultValue);
            }
            if (defaultValue.getClass() == Long.class) {
                return (T) (Long) sharedPreferences.getLong(key, (Long) defaultValue);
            }
            // Any other type is read as a JSON string. A missing value gives "", for which Gson
            // returns null, so defaultValue is returned.
            Object json = sharedPreferences.getString(key, "");
            Object t = new Gson().fromJson((String) json, defaultValue.getClass());
            if (t == null) {
                return defaultValue;
            }
            return (T) t;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Any object that is not a String, Boolean, Integer, Long or Float is stored as Gson JSON,
     * which get reads back when given a default of the same class. Exceptions are swallowed, so a
     * failed write is lost without notice.
     */
    public <T> void put(String key, T value) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                final String json = new Gson().toJson(value);
                editor.putString(key, json);
            }
            editor.apply();
        } catch (Exception ignored) {
        }
    }
}
