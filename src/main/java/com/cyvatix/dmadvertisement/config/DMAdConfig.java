/*
 * Builds an in-memory advertising setup from a JSON config string. It reads the on/off flag and
 * app id for each of two ad networks, fills one shared map of ad units keyed by unit name, and
 * fills a second map of scenes keyed by scene name. serializeJsonString is the only entry point
 * that fills these maps; parseAdmob runs first, then parseTencent, then parseScenes. The three
 * getters then answer lookups from the filled maps. The maps are never cleared, so parsing a
 * second config adds to the first, and a repeated name replaces the earlier entry.
 */
package com.cyvatix.dmadvertisement.config;

import android.util.Log;

import com.cyvatix.dmadvertisement.DMAdDefine;
import com.cyvatix.dmadvertisement.model.DMAdUnit;
import com.cyvatix.dmadvertisement.model.DMSceneUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMAdConfig {

    private static final String TAG = "DMAdvertisement";

    /**
     * True only when the admob "open" value is exactly "1"; stays false if the admob header fails
     * to parse or has an empty field.
     */
    private boolean mAdMobOpen;
    private String mAdMobAppid;

    private boolean mTencentOpen;
    private String mTencentAppid;

    /**
     * Holds units from both networks in one map keyed by unitName. Tencent is parsed after admob,
     * so a tencent unit whose name matches an admob unit replaces it.
     */
    private HashMap<String, DMAdUnit> mADUnitMap = new HashMap<>();

    /**
     * Keyed by sceneName; a later scene with the same name replaces an earlier one.
     */
    private HashMap<String, DMSceneUnit> mSceneMap = new HashMap<>();

    //App ID
    public String getAdMobAppid() {
        // Stays null until parseAdmob reads a non-empty appid and open value.
        return mAdMobAppid;
    }

    public boolean isAdMobOpen() {
        return mAdMobOpen;
    }

    //tencent appid
    public String getTencentAppid() {
        // Stays null until parseTencent reads a non-empty appid and open value.
        return mTencentAppid;
    }

    public boolean isTencentOpen() {
        return mTencentOpen;
    }

    public boolean serializeJsonString(String config) {
        // A null or empty string fails before any JSON work, so both maps and all flags keep their
        // previous values.
        if (config == null || config.length() == 0) {
            Log.i(TAG, "serializeJsonString: The Ad Json File is not exist or wrong pattern ! ");
            return false;
        } else {
            JSONObject rootObj = null;
            try {
                // The JSONObject constructor throws JSONException on malformed text, and the catch
                // below turns that into a false result.
                rootObj = new JSONObject(config);
                String version = rootObj.getString("ver");
                // A version other than "2.0" is only logged. Nothing is parsed, and the method
                // still falls through to return true.
                if(!version.equals("2.0")){
                    Log.i(TAG, "serializeJsonString: The Ad Json File version is Wrong ! ");
                }else{
                    // getJSONObject and getJSONArray throw when the key is missing. If "tencent"
                    // or "scenes" is absent, the units already added by earlier calls stay in the
                    // map, but the method returns false.
                    parseAdmob(rootObj.getJSONObject("admob"));

                    parseTencent(rootObj.getJSONObject("tencent"));

                    parseScenes(rootObj.getJSONArray("scenes"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i(TAG, "serializeJsonString: Json parsing failed ! ");
                return false;
            }
            // Also reached when the version check fails, so true does not by itself mean any units
            // or scenes were loaded.
            return true;
        }
    }

    private void parseAdmob(JSONObject adJSONObj) {
        if(adJSONObj == null) {
            Log.i(TAG, "parseAdmob: The Ad Json File admob is empty !");
            return;
        }
        try {
            String appid = adJSONObj.getString("appid");
            String open = adJSONObj.getString("open");
            Log.i(TAG, "admob json - appID --- " + appid);
            Log.i(TAG, "admob json - open --- " + open);
            // An empty appid or open value leaves both fields unchanged and skips every unit
            // section below, so that network contributes no units.
            if(appid.length() == 0 || open.length() == 0) return;
            mAdMobAppid  = appid;
            // Only the exact string "1" enables the network; "0", "true" or " 1" all give false.
            mAdMobOpen  = open.equals("1") ? true : false;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "parseAdmob: admob json parsing failed ! ");
            return;
        }

        //interstitial
        try {
            JSONArray  jsonArray = adJSONObj.getJSONObject("interstitial").getJSONArray("data");
            for(int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsObj = jsonArray.getJSONObject(j);
                DMAdUnit adUnit = new DMAdUnit();
                // appId is copied from the value set just above, so every unit carries the
                // network-level app id.
                adUnit.appId = mAdMobAppid;
                adUnit.unitId = jsObj.getString("id");
                adUnit.unitName = jsObj.getString("name");
                // The unit flag is separate from mAdMobOpen; getAdUnits checks only this per-unit
                // flag.
                adUnit.isOpen = jsObj.getString("open").equals("1");
                adUnit.unitType = DMAdDefine.DMUnitType.ADMOB_AD_INTERSTITIAL;
                // Interstitial units take their copy count from the "num" string, for example "3"
                // gives copyNumber 3.
                adUnit.copyNumber = Integer.parseInt(jsObj.getString("num"));
                // Keyed by name, not id, so two entries sharing a name keep only the last one.
                mADUnitMap.put(adUnit.unitName,adUnit);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "parseAdmob: admob interstitial json parsing failed ! ");
        }


        //video
        try {
            JSONArray  jsonArray = adJSONObj.getJSONObject("video").getJSONArray("data");
            for(int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsObj = jsonArray.getJSONObject(j);
                DMAdUnit adUnit = new DMAdUnit();
                adUnit.appId = mAdMobAppid;
                adUnit.unitId = jsObj.getString("id");
                adUnit.unitName = jsObj.getString("name");
                adUnit.isOpen = jsObj.getString("open").equals("1");
                adUnit.unitType = DMAdDefine.DMUnitType.ADMOB_AD_REWARD;
                // Reward video units have no "num" field read; their copy count is fixed at 1.
                adUnit.copyNumber = 1;
                mADUnitMap.put(adUnit.unitName,adUnit);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "parseAdmob: admob video json parsing failed ! ");
        }

        // native_advanced
        try {
            JSONArray  jsonArray = adJSONObj.getJSONObject("native_advanced").getJSONArray("data");
            for(int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsObj = jsonArray.getJSONObject(j);
                DMAdUnit adUnit = new DMAdUnit();
                adUnit.appId = mAdMobAppid;
                adUnit.unitId = jsObj.getString("id");
                adUnit.unitName = jsObj.getString("name");
                adUnit.isOpen = jsObj.getString("open").equals("1");
                adUnit.unitType = DMAdDefine.DMUnitType.ADMOB_AD_NATIVE;
                // Native units, like interstitials, read their copy count from "num".
                adUnit.copyNumber = Integer.parseInt(jsObj.getString("num"));
                mADUnitMap.put(adUnit.unitName,adUnit);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "parseAdmob: admob native_advanced json parsing failed ! ");
        }

        //banner
        try {
            JSONArray  jsonArray = adJSONObj.getJSONObject("banner").getJSONArray("data");
            for(int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsObj = jsonArray.getJSONObject(j);
                DMAdUnit adUnit = new DMAdUnit();
                adUnit.appId = mAdMobAppid;
                adUnit.unitId = jsObj.getString("id");
                adUnit.unitName = jsObj.getString("name");
                adUnit.isOpen = jsObj.getString("open").equals("1");
                adUnit.unitType = DMAdDefine.DMUnitType.ADMOB_AD_BANNER;
                // Banner units use a fixed copy count of 1.
                adUnit.copyNumber = 1;
                mADUnitMap.put(adUnit.unitName,adUnit);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "parseAdmob: admob native_advanced json parsing failed ! ");
        }

    }

    private void parseTencent(JSONObject adJSONObj){
        if(adJSONObj == null) {
            Log.i(TAG, "parseTencent: The Ad Json File tencent is empty !");
            return;
        }
        try {
            String appid = adJSONObj.getString("appid");
            String open = adJSONObj.getString("open");
            Log.i(TAG, "tencent json - appID --- " + appid);
            Log.i(TAG, "tencent json - open --- " + open);
            // Same rule as admob: an empty appid or open value skips all tencent unit sections.
            if(appid.length() == 0 || open.length() == 0) return;
            mTencentAppid  = appid;
            // Only "1" enables the tencent network.
            mTencentOpen  = open.equals("1") ? true : false;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "parseAdmob: tencent json parsing failed ! ");
            return;
        }

        //interstitial
        try {
            // Tencent interstitials, unlike admob ones, use a fixed copy count of 1.
            JSONArray  jsonArray = adJSONObj.getJSONObject("interstitial").getJSONArray("data");
            for(int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsObj = jsonArray.getJSONObject(j);
                DMAdUnit adUnit = new DMAdUnit();
                // Uses the tencent app id set above, not the admob one.
                adUnit.appId = mTencentAppid;
                adUnit.unitId = jsObj.getString("id");
                adUnit.unitName = jsObj.getString("name");
                adUnit.isOpen = jsObj.getString("open").equals("1");
                adUnit.unitType = DMAdDefine.DMUnitType.TENCENT_AD_INTERSTITIAL;
                adUnit.copyNumber = 1;
                mADUnitMap.put(adUnit.unitName,adUnit);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "parseAdmob: tencent interstitial json parsing failed ! ");
        }

        //video
        try {
            JSONArray  jsonArray = adJSONObj.getJSONObject("video").getJSONArray("data");
            for(int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsObj = jsonArray.getJSONObject(j);
                DMAdUnit adUnit = new DMAdUnit();
                adUnit.appId = mTencentAppid;
                adUnit.unitId = jsObj.getString("id");
                adUnit.unitName = jsObj.getString("name");
                adUnit.isOpen = jsObj.getString("open").equals("1");
                adUnit.unitType = DMAdDefine.DMUnitType.TENCENT_AD_REWARD_VIDEO;
                adUnit.copyNumber = 1;
                mADUnitMap.put(adUnit.unitName,adUnit);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "parseAdmob: tencent video json parsing failed ! ");
        }

        //native_express
        try {
            JSONArray  jsonArray = adJSONObj.getJSONObject("native_express").getJSONArray("data");
            for(int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsObj = jsonArray.getJSONObject(j);
                DMAdUnit adUnit = new DMAdUnit();
                adUnit.appId = mTencentAppid;
                adUnit.unitId = jsObj.getString("id");
                adUnit.unitName = jsObj.getString("name");
                adUnit.isOpen = jsObj.getString("open").equals("1");
                adUnit.unitType = DMAdDefine.DMUnitType.TENCENT_AD_NATIVE_EXPRESS;
                // native_express and native_unified are the only tencent sections that read "num"
                // for their copy count.
                adUnit.copyNumber = Integer.parseInt(jsObj.getString("num"));
                mADUnitMap.put(adUnit.unitName,adUnit);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "parseAdmob: tencent native_express json parsing failed ! ");
        }


        //native_unified
        try {
            JSONArray  jsonArray = adJSONObj.getJSONObject("native_unified").getJSONArray("data");
            for(int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsObj = jsonArray.getJSONObject(j);
                DMAdUnit adUnit = new DMAdUnit();
                adUnit.appId = mTencentAppid;
                adUnit.unitId = jsObj.getString("id");
                adUnit.unitName = jsObj.getString("name");
                adUnit.isOpen = jsObj.getString("open").equals("1");
                adUnit.unitType = DMAdDefine.DMUnitType.TENCENT_AD_NATIVE_UNIFIED;
                adUnit.copyNumber = Integer.parseInt(jsObj.getString("num"));
                mADUnitMap.put(adUnit.unitName,adUnit);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "parseAdmob: tencent native_unified json parsing failed ! ");
        }

        //banner
        try {
            JSONArray  jsonArray = adJSONObj.getJSONObject("banner").getJSONArray("data");
            for(int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsObj = jsonArray.getJSONObject(j);
                DMAdUnit adUnit = new DMAdUnit();
                adUnit.appId = mTencentAppid;
                adUnit.unitId = jsObj.getString("id");
                adUnit.unitName = jsObj.getString("name");
                adUnit.isOpen = jsObj.getString("open").equals("1");
                adUnit.unitType = DMAdDefine.DMUnitType.TENCENT_AD_BANNER;
                adUnit.copyNumber = 1;
                // A tencent banner with the same name as an admob unit overwrites it in the shared
                // map.
                mADUnitMap.put(adUnit.unitName,adUnit);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "parseAdmob: tencent native_advanced json parsing failed ! ");
        }

    }

    private void parseScenes(JSONArray adJSONArray){
        // An empty array only logs. A missing "scenes" key never gets here, because the caller's
        // getJSONArray throws first.
        if(adJSONArray.length() == 0) {
            Log.i(TAG, "parseScenes: The Ad Json File [scenes] is empty!");
            return;
        }
        for(int i = 0; i < adJSONArray.length(); i++) {
            JSONObject jsObject;
            // The try block wraps one scene, so a bad entry skips only that scene and the loop
            // goes on with the next index.
            try {
                jsObject = adJSONArray.getJSONObject(i);
                // Starts from the DMSceneUnit defaults; only the keys present and non-empty below
                // overwrite them.
                DMSceneUnit scene = new DMSceneUnit();
                Iterator<String> iterator = jsObject.keys();
                // Each key is handled on its own, so the order of keys in the JSON object does not
                // change the result.
                while (iterator.hasNext()) {
                    String attr = iterator.next();

                    if (attr.equals("open")) {
                        String open = jsObject.getString("open");
                        if (!open.equals("")) {
                            // As elsewhere, "1" means true and any other non-empty string means
                            // false.
                            scene.isOpen = open.equals("1") ? true : false;
                        }
                    }

                    if (attr.equals("probability")) {
                        String probability = jsObject.getString("probability");
                        if (!probability.equals("")) {
                            scene.probability = Float.parseFloat(probability);
                        }
                        // Clamps to the range 0 to 1: "1.5" becomes 1.0 and "-0.2" becomes 0.0.
                        // The clamp also runs when the string is empty, applying to the default
                        // value.
                        if(scene.probability < 0.0f)    scene.probability = 0.0f;
                        if(scene.probability > 1.0f)    scene.probability = 1.0f;
                    }

                    if (attr.equals("delayed")) {
                        String delayed = jsObject.getString("delayed");
                        if (!delayed.equals("")) {
                            // Unlike probability, the delay is not clamped, so any float,
                            // including a negative one, is stored.
                            scene.delayed = Float.parseFloat(delayed);
                        }
                    }

                    if (attr.equals("name")) {
                        String name = jsObject.getString("name");
                        if (!name.equals("")) {
                            scene.sceneName = name;
                        } else {
                            // An empty name falls back to the index, so the third scene (i = 2) is
                            // stored as "sceneNameInndex2".
                            scene.sceneName = "sceneNameInndex" + i;
                        }
                    }

                    if (attr.equals("mute")) {
                        String mute = jsObject.getString("mute");
                        if (!mute.equals("")) {
                            scene.isMute = mute.equals("1") ? true : false;
                        }
                    }

                    if (attr.equals("template")) {
                        String template = jsObject.getString("template");
                        if (!template.equals("")) {
                            // Any number other than the three known template values maps to
                            // ADMOB_NO_TEMPLATE.
                            int temp = Integer.parseInt(template);
                            if (temp == DMAdDefine.DMFeedsTemplate.ADMOB_FULL) {
                                scene.adTemplate = DMAdDefine.DMFeedsTemplate.ADMOB_FULL;
                            }else if(temp == DMAdDefine.DMFeedsTemplate.ADMOB_HOR_ICON_TEXT){
                                scene.adTemplate = DMAdDefine.DMFeedsTemplate.ADMOB_HOR_ICON_TEXT;
                            }else if(temp == DMAdDefine.DMFeedsTemplate.ADMOB_HOR_IMAGE_TEXT){
                                scene.adTemplate = DMAdDefine.DMFeedsTemplate.ADMOB_HOR_IMAGE_TEXT;
                            }
                            else {
                                scene.adTemplate = DMAdDefine.DMFeedsTemplate.ADMOB_NO_TEMPLATE;
                            }
                        }
                    }


                    if (attr.equals("order")) {
                        String order = jsObject.getString("order");
                        if (!order.equals("")) {

                            // A single entry without a comma is kept as written, spaces included.
                            if (!order.contains(",")) {
                                scene.adUnitOrderArray = new ArrayList<String>();
                                scene.adUnitOrderArray.add(order);
                            } else {
                                String[] temps;
                                String delimeter = "\\,";
                                // Splits on commas: "a, b ,c" gives "a", " b ", "c", and the loop
                                // below strips every space to give "a", "b", "c".
                                temps = order.split(delimeter);

                                //对每一个字符串进行操作

                                for (int j = 0; j < temps.length; j++) {
                                    temps[j] = temps[j].replaceAll(" ", "");
                                }

                                // Wrapped in a new ArrayList so the list can be resized;
                                // Arrays.asList alone has a fixed size.
                                scene.adUnitOrderArray = new ArrayList<>(
                                        Arrays.asList(temps));
                            }
                        }
                    }
                }

                // Stored only after all keys are read, so a scene that throws partway is never
                // added.
                mSceneMap.put(scene.sceneName, scene);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i(TAG, "parseScenes: admob scenes json parsing failed ! index = " + i);
            }
        }
    }

    /**
     * Returns a new list holding each open unit of the given type. It is empty when none match.
     * Its order follows HashMap iteration, not the config order, and the network-level open flags
     * are not checked.
     */
    public ArrayList<DMAdUnit> getAdUnits(int type) {
        ArrayList<DMAdUnit> units = new ArrayList<>();
        for(Map.Entry<String, DMAdUnit> entry : mADUnitMap.entrySet()){
            DMAdUnit unit = entry.getValue();
            if(unit.unitType == type && unit.isOpen){
                units.add(unit);
            }
        }
        return units;
    }

    public DMSceneUnit getSceneUnit(String sceneName) {
        // Returns null for an unknown scene name.
        return mSceneMap.get(sceneName);
    }

    public DMAdUnit getAdUnit(String adName){
        // Returns the unit even when its isOpen flag is false, unlike getAdUnits; returns null for
        // an unknown name.
        return mADUnitMap.get(adName);
    }
}
