/*
 * Row kinds for the interval set list, each with a fixed integer code that getByValue maps back.
 */
package com.quanotra.mih.Controllers.Others.Interval.Set;

enum ItemType {
    UNKNOWN(0),
    TOTAL(1),
    WORK_DURATION(2),
    WORK_TARGET(3),
    REST_DURATION(4),
    REST_TARGET(5),
    REPEAT(6),
    BLANK(7),
    DURATION_PICKER(8),
    TARGET_PICKER(9),
    REPEAT_PICKER(10);

    private final int value;

    ItemType(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear search; a code with no match, such as 11, gives UNKNOWN.
     */
    public static ItemType getByValue(int value){
        for (ItemType itemType: ItemType.values()){
            if (itemType.getValue() == value){
                return itemType;
            }
        }
        return ItemType.UNKNOWN;
    }
}
