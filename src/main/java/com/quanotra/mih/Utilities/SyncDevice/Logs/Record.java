/*
 * Builds one sync log report that captures app version, platform, SDK level and device name once,
 * collects per-type statistics, and serializes everything into one JSON object. Callers add
 * statistics, may prune empty ones with removeEmptyStatistic, then call toJsonObject, which nests
 * each statistic's JSON under the Statistics key.
 */
package com.quanotra.mih.Utilities.SyncDevice.Logs;

import android.content.Context;
import android.os.Build;

import com.quanotra.mih.Utilities.BuildInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Record {

    private static final String STATISTICS = "Statistics";
    private static final String APP_VERSION = "AppVersion";
    private static final String OPERATION_SYSTEM = "OperationSystem";
    private static final String OS_VERSION = "OsVersion";
    private static final String PHONE_MODEL = "PhoneModel";

    private String appVersion;
    private String operationSystem;
    private int osVersion;
    private String phoneModel;
    private List<Statistic> statistics;

    /**
     * Device details are read only here, so the record reflects the app and build at creation
     * time; statistics start empty.
     */
    public Record(Context context) {
        appVersion = BuildInfo.getVersionCode(context);
        operationSystem = "Android";
        osVersion = Build.VERSION.SDK_INT;
        phoneModel = getDeviceName();
        statistics = new ArrayList<>();
    }

    public void addStatistic(Statistic statistic) {
        statistics.add(statistic);
    }

    /**
     * Removing through the iterator avoids the ConcurrentModificationException that list removal
     * inside a for-each loop would raise; it reads Statistic's package-private list.
     */
    public void removeEmptyStatistic() {
        Iterator statisticIterator = statistics.iterator();
        while (statisticIterator.hasNext()) {
            Statistic statistic = (Statistic) statisticIterator.next();
            if (statistic.list.isEmpty()) {
                statisticIterator.remove();
            }
        }
    }

    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put(APP_VERSION, appVersion);
            object.put(OPERATION_SYSTEM, operationSystem);
            object.put(OS_VERSION, osVersion);
            object.put(PHONE_MODEL, phoneModel);
            JSONArray array = new JSONArray();
            for (Statistic statistic : statistics) {
                array.put(statistic.toJsonObject());
            }
            object.put(STATISTICS, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive: manufacturer "maker" with model "maker X1" gives "Maker
        // X1", while model "X1" gives "Maker X1" by prefixing the manufacturer.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private String capitalize(String s) {
        // Null or empty input yields an empty string; only the first character changes, so "abc"
        // becomes "Abc" and "Abc" is returned unchanged.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
