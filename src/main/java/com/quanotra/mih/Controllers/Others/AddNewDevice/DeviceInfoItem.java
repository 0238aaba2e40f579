/*
 * Immutable name/value pair, visible only within its package.
 */
package com.quanotra.mih.Controllers.Others.AddNewDevice;

class DeviceInfoItem {
    public final String name;
    public final String value;

    DeviceInfoItem(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
