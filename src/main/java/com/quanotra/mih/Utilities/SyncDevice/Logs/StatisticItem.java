/*
 * Holds the outcome of syncing one file, meaning its name, direction, duration and success flag,
 * and turns it into a flat JSON object that Statistic collects into its array.
 */
package com.quanotra.mih.Utilities.SyncDevice.Logs;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticItem {
    private static final String FILE_NAME = "FileName";
    private static final String OPERATION = "Operation";
    private static final String DURATION = "Duration";
    private static final String RESULT = "Result";

    private String fileName;
    private Operation operation;
    private int duration;
    private boolean result;

    public StatisticItem(String fileName, Operation operation, int duration, boolean result) {
        this.fileName = fileName;
        this.operation = operation;
        this.duration = duration;
        this.result = result;
    }

    JSONObject toJsonObject() {
        // A null name is replaced in the field itself, so later calls also see an empty string.
        if (fileName == null) fileName = "";
        JSONObject object = new JSONObject();
        try {
            object.put(FILE_NAME, fileName);
            // Operation must be non-null here; its toString yields "Push" or "Fetch".
            object.put(OPERATION, operation.toString());
            object.put(DURATION, duration);
            object.put(RESULT, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
