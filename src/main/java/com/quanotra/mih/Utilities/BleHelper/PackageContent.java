/*
 * Plain holder for one notification: uid, category, appId, title, message, date and a count.
 */
package com.quanotra.mih.Utilities.BleHelper;

import com.quanotra.ble.mercury.notification.CategoryId;

import java.util.Date;

public class PackageContent {
    public int uid;
    public CategoryId category;
    public String appId;
    public String title;
    public String message;
    public Date date;
    public byte count;
}
