/*
 * Names the two sync directions a statistic item records, written to JSON as "Push" and "Fetch".
 */
package com.quanotra.mih.Utilities.SyncDevice.Logs;

public enum Operation {
    PUSH,
    FETCH;


    @Override
    public String toString() {
       String result = "";
       switch (this) {
           case PUSH:
               result = "Push";
               break;
           case FETCH:
               result = "Fetch";
               break;
       }
       return result;
    }
}
