/*
 * Maps each supported device kind to its name string and its small and large icon resources, with
 * NONE holding zeros as the default for lookups that match nothing.
 */
package com.quanotra.mih.Controllers.Others.SearchingDevice;

import com.quanotra.mih.R;

public enum DeviceCategory {

    MERCURY(R.string.COMMON_DEVICE_NAME_MIVIA_RUN,
            R.drawable.ic_mercury_runner_pro,
            R.drawable.ic_mercury_runner_pro_id),

    TWINKLE(R.string.COMMON_DEVICE_NAME_MIVIA_ESSENTIAL,
            R.drawable.ic_twinkle,
            R.drawable.ic_twinkle_id),

    // The last one represent default value of this enum
    NONE(0,0,0);

    private final int nameId;
    private final int smallIconId;
    private final int largeIconId;

    DeviceCategory(int name, int small, int large) {
        this.nameId = name;
        this.smallIconId = small;
        this.largeIconId = large;
    }

    public int getNameId() {
        return this.nameId;
    }

    public int getSmallResourceId() {
        return this.smallIconId;
    }

    public int getLargeResourceId() {
        return this.largeIconId;
    }

    /**
     * Matches on the name resource ID, as sent in the Category extra. For example, the run
     * device's name ID yields MERCURY, and any unmatched ID yields NONE.
     */
    static DeviceCategory getCategory(int resId) {
        for(DeviceCategory category : DeviceCategory.values())
            if(category.nameId == resId)
                return category;
        return DeviceCategory.NONE;
    }
}
