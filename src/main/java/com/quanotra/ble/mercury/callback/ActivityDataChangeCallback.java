/*
 * Delivers changed heart rate or activity class values, wrapped in Data.
 */
package com.quanotra.ble.mercury.callback;

public interface ActivityDataChangeCallback {
    void onDataChanged(Error error, Data data);

    public class Data {
        public long heartRate;
        public long activityClass;

        /**
         * Key 1 sets heart rate and key 2 sets activity class, with the other field set to -1; any
         * other key leaves both at 0.
         */
        public Data(long key, long value) {
            if (key == 1) {
                heartRate = value;
                activityClass = -1;

            } else if (key == 2) {
                heartRate = -1;
                activityClass = value;
            }
        }
    }
}
