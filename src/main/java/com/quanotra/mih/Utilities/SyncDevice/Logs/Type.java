/*
 * Lists the file types that sync statistics are grouped by, with a toString giving the label that
 * Statistic writes under the FileType key.
 */
package com.quanotra.mih.Utilities.SyncDevice.Logs;

public enum Type {
    ROOT,
    SETTING,
    GOAL,
    ACT,
    MON,
    SLP,
    WRK,
    EPO,
    ACT_LIST,
    SLP_LIST,
    MON_LIST,
    WRK_LIST;

    @Override
    public String toString() {
        // The first three constants print in mixed case and the rest keep their uppercase codes,
        // with list variants ending in "_List", so WRK_LIST prints "WRK_List". The empty initial
        // value is never returned, because every constant has a case.
        String result = "";
        switch (this) {
            case ROOT:
                result = "Root";
                break;
            case SETTING:
                result = "Setting";
                break;
            case GOAL:
                result = "Goal";
                break;
            case ACT:
                result = "ACT";
                break;
            case MON:
                result = "MON";
                break;
            case SLP:
                result = "SLP";
                break;
            case WRK:
                result = "WRK";
                break;
            case EPO:
                result = "EPO";
                break;
            case ACT_LIST:
                result = "ACT_List";
                break;
            case SLP_LIST:
                result = "SLP_List";
                break;
            case MON_LIST:
                result = "MON_List";
                break;
            case WRK_LIST:
                result = "WRK_List";
                break;
        }
        return result;
    }
}
