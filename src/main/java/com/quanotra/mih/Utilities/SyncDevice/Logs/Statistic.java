/*
 * Groups sync results for one file type and serializes them as an object with the type's label and
 * an array of each item's JSON.
 */
package com.quanotra.mih.Utilities.SyncDevice.Logs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Statistic {

    static final String LIST = "list";
    static final String FILE_TYPE = "FileType";

    /**
     * Package-private so Record can read it when dropping statistics that have no items.
     */
    List<StatisticItem> list;
    Type type;

    public Statistic(Type type) {
        this.type = type;
        this.list = new ArrayList<>();
    }

    public void addItem(StatisticItem item) {
        list.add(item);
    }

    public JSONObject toJsonObject() {
        JSONArray listJsonArray = new JSONArray();
        for (StatisticItem item : list) {
            listJsonArray.put(item.toJsonObject());
        }
        JSONObject object = new JSONObject();
        try {
            object.put(FILE_TYPE, type.toString());
            object.put(LIST, listJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
