/*
 * Fetches a game's ad-network settings from a remote endpoint and keeps the returned keys in
 * public static fields for other code to read. get_adsTrack sends a POST through
 * TalsaRen.asyncRequest, and its completion callback parses the JSON reply section by section. For
 * vpon, appsFlyer and chartboost it stores the keys first and then posts a message with what 1, 2
 * or 3 to TalsaRen.ad_handler, so a handler reacting to that message already sees the values. The
 * Chartboost delegate and Vpon listener only log events; the delegate declines every request and
 * display except More Apps display.
 */
package com.talsaren.android.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.chartboost.sdk.ChartboostDelegate;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.evrerio.ats.VponAtsListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class talsaren_Adstrack {
    /**
     * Filled in only by get_adsTrack's response callback; each stays null until its section
     * arrives in a reply with code 0, and any later such reply overwrites it.
     */
    public static String APPSecret_fb;
    public static String AppId;
    public static String AppId_fb;
    public static String AppSignature;
    public static String devKey;
    public static String google_play_key;
    private static String TAG = "talsaren_Adstrack";
    /**
     * Set from the vpon section's GoalID before message 1 is sent to TalsaRen.ad_handler.
     */
    public static String goalId = "";
    /**
     * Each callback logs its own short numeric tag under TAG so events can be told apart in the
     * log.
     */
    public static ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {

        @Override
        public boolean shouldRequestMoreApps() {
            Talsaren_LogUtil.i(TAG, "1");
            return false;
        }

        @Override
        public boolean shouldRequestInterstitialsInFirstSession() {
            Talsaren_LogUtil.i(TAG, "2");
            return false;
        }

        @Override
        public boolean shouldRequestInterstitial(String location) {
            Talsaren_LogUtil.i(TAG, "3");
            return false;
        }

        @Override
        public boolean shouldDisplayMoreApps() {
            Talsaren_LogUtil.i(TAG, "4");
            // The only should* answer that is true, so a More Apps screen may be shown while all
            // requests and interstitial displays are declined.
            return true;
        }

        @Override
        public boolean shouldDisplayLoadingViewForMoreApps() {
            Talsaren_LogUtil.i(TAG, "5");
            return false;
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            Talsaren_LogUtil.i(TAG, "6");
            return false;
        }

        @Override
        public void didShowMoreApps() {
            Talsaren_LogUtil.i(TAG, "7");
        }

        @Override
        public void didShowInterstitial(String location) {
            Talsaren_LogUtil.i(TAG, "8");
        }

        @Override
        public void didFailToLoadUrl(String location) {
            Talsaren_LogUtil.i(TAG, "9");
        }

        @Override
        public void didFailToLoadMoreApps() {
            Talsaren_LogUtil.i(TAG, "10");
        }

        @Override
        public void didFailToLoadInterstitial(String location) {
            Talsaren_LogUtil.i(TAG, "11");
        }

        @Override
        public void didDismissMoreApps() {
            Talsaren_LogUtil.i(TAG, "12");
        }

        @Override
        public void didDismissInterstitial(String location) {
            Talsaren_LogUtil.i(TAG, "13");
        }

        @Override
        public void didCloseMoreApps() {
            Talsaren_LogUtil.i(TAG, "14");
        }

        @Override
        public void didCloseInterstitial(String location) {
            Talsaren_LogUtil.i(TAG, "15");
        }

        @Override
        public void didClickMoreApps() {
            Talsaren_LogUtil.i(TAG, "16");
        }

        @Override
        public void didClickInterstitial(String location) {
            Talsaren_LogUtil.i(TAG, "17");
        }

        @Override
        public void didCacheMoreApps() {
            Talsaren_LogUtil.i(TAG, "18");
        }

        @Override
        public void didCacheInterstitial(String location) {
            Talsaren_LogUtil.i(TAG, "19");
        }
    };
    /**
     * Success and failure are logged under the tag "info"; warnings are ignored.
     */
    public static VponAtsListener vponAtsListener = new VponAtsListener() {

        @Override
        public void onVponAtsWarning(String message) {
        }

        @Override
        public void onVponAtsSuccess(String message) {
            Log.i("info", "success");
        }

        @Override
        public void onVponAtsFail(String message) {
            Log.i("info", "fail");
        }
    };

    /**
     * Posts device and game identifiers to TalsaRen.ADS_CONFIGURATION, then stores any returned
     * ad keys in the static fields and signals TalsaRen.ad_handler per network.
     */
    public static void get_adsTrack(Context context, String game_id,
                                    String union_id, String action) {
        // Parameters sent as the POST body to TalsaRen.ADS_CONFIGURATION.
        Bundle bundle = new Bundle();
        bundle.putString("domain", game_id);
        // Prefers the device id and falls back to the MAC address only when the device id is null;
        // the id is looked up twice, once for the check and once for the value.
        if (TalsaRenUtil.getLocalDeviceId(context) != null) {
            bundle.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
        } else {
            bundle.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
        }
        // Fixed SDK version string reported to the server on every call.
        bundle.putString("SDKVersion", "Android1.0.2");
        bundle.putString("union_id", union_id);
        bundle.putString("action", action);
        Talsaren_LogUtil.i("info", "domain:" + game_id);
        // Logs the device id lookup even when the MAC address was sent instead, so this line can
        // show null.
        Talsaren_LogUtil.i("info", "udid:"
                + TalsaRenUtil.getLocalDeviceId(context));
        Talsaren_LogUtil.i("info",
                "SDKVersion:Android1.0.2");
        Talsaren_LogUtil.i("info", "union_id:" + union_id);
        Talsaren_LogUtil.i("info", "action:" + action);
        Talsaren_LogUtil.i("info", TalsaRen.ADS_CONFIGURATION);
        // Asynchronous: get_adsTrack returns before the reply arrives, and the three exception
        // callbacks take no action, so a failed request leaves every static field unchanged.
        TalsaRen.asyncRequest(TalsaRen.ADS_CONFIGURATION, bundle, "POST",
                new TalsaRen.RequestListener() {
                    @Override
                    public void onMalformedURLException(MalformedURLException e) {
                    }

                    @Override
                    public void onIOException(IOException e) {
                    }

                    @Override
                    public void onFileNotFoundException(FileNotFoundException e) {
                    }

                    @Override
                    public void onComplete(String response) {
                        Talsaren_LogUtil.i("info", response);
                        // Sections are applied in order googleplay, vpon, appsFlyer, chartboost,
                        // facebook; an exception stops processing there, while fields already set
                        // and messages already sent stay in effect.
                        try {
                            // The reply must be a JSON object with "code" and "info", where info
                            // is itself JSON text, e.g.
                            // {"code":"0","info":"{\"googleplay\":{\"key\":\"k\"}}"}.
                            JSONObject jsonObj = new JSONObject(response);
                            String info_code = jsonObj.getString("code");
                            String info = jsonObj.getString("info");
                            Talsaren_LogUtil.i("info", "info_code:"
                                    + info_code);
                            Talsaren_LogUtil.i("info", "info_info:" + info);
                            // A code that is not an integer throws NumberFormatException, which
                            // the catch below absorbs.
                            int code_int = Integer.parseInt(info_code);
                            // Any non-zero code, e.g. 1, skips all sections silently.
                            if (code_int == 0) {
                                JSONObject json_obj = new JSONObject(info);

                                // googleplay
                                if (!json_obj.isNull("googleplay")) {
                                    JSONObject googleplay_obj = json_obj
                                            .getJSONObject("googleplay");
                                    google_play_key = googleplay_obj
                                            .getString("key");
                                    Talsaren_LogUtil.i("info",
                                            "google_play_key:" + google_play_key);
                                }

                                // vpon start (handler message 1)
                                if (!json_obj.isNull("vpon")) {
                                    JSONObject vpon_obj = json_obj
                                            .getJSONObject("vpon");
                                    Log.i("info", "11111");
                                    goalId = vpon_obj.getString("GoalID");
                                    Talsaren_LogUtil.i("info", "vpon_id:" + goalId);

                                    // A new Message with what 1 tells TalsaRen.ad_handler to act
                                    // on goalId; it runs later on that handler's thread.
                                    Message msg_vpon = new Message();
                                    msg_vpon.what = 1;
                                    TalsaRen.ad_handler.sendMessage(msg_vpon);
                                }
                                // vpon end

                                // appsflyer start (handler message 2)
                                if (!json_obj.isNull("appsFlyer")) {
                                    JSONObject appsflyer_obj = json_obj
                                            .getJSONObject("appsFlyer");
                                    Log.i(TAG, "2222");
                                    devKey = appsflyer_obj.getString("DevKey");
                                    Talsaren_LogUtil.i("info", "appsflyer_id:"
                                            + devKey);

                                    // Sent only after devKey is assigned, so the handler for what
                                    // 2 reads the new key.
                                    Message msg_appsflyer = new Message();
                                    msg_appsflyer.what = 2;
                                    TalsaRen.ad_handler
                                            .sendMessage(msg_appsflyer);
                                }
                                // appsflyer end

                                // chartboost (handler message 3)
                                if (!json_obj.isNull("chartboost")) {
                                    JSONObject chartboost_obj = json_obj
                                            .getJSONObject("chartboost");
                                    // getString throws if AppId or AppSignature is missing, which
                                    // aborts before message 3 and before the facebook section.
                                    AppId = chartboost_obj.getString("AppId");
                                    AppSignature = chartboost_obj
                                            .getString("AppSignature");
                                    Talsaren_LogUtil.i("info",
                                            "chartboost_appid:" + AppId);
                                    Log.i(TAG, "33333");
                                    // Logs only *** when a signature is present, so the value
                                    // itself never reaches the log.
                                    Talsaren_LogUtil.i("info",
                                            "chartboost_AppSignature:"
                                                    + (AppSignature != null ? "***" : null));
                                    Message msg_chartboost = new Message();
                                    msg_chartboost.what = 3;
                                    TalsaRen.ad_handler
                                            .sendMessage(msg_chartboost);
                                }
                                // chartboost

                                // facebook
                                if (!json_obj.isNull("facebook")) {
                                    // The facebook values are only stored; no handler message
                                    // follows, so code that needs them must read the fields
                                    // itself.
                                    JSONObject facebook_obj = json_obj
                                            .getJSONObject("facebook");
                                    AppId_fb = facebook_obj.getString("AppId");
                                    APPSecret_fb = facebook_obj
                                            .getString("AppSecret");
                                    Talsaren_LogUtil.i(TAG, "facebook_appid:"
                                            + AppId_fb);
                                    Talsaren_LogUtil.i(TAG,
                                            "facebook_APPSecret:" + (APPSecret_fb != null ? "***" : null));
                                }
                                // facebook
                            }
                        } catch (Exception e) {
                            // Parse failures are only printed; the caller gets no signal.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
