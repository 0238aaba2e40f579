/*
 * Four constants for menu item kinds, with ITEM_TYPE_MAX declared last.
 */
package com.quanotra.mih.Models;

public  enum MoreMenuItemType {
    ITEM_TYPE_FEATURE,
    ITEM_TYPE_ADD_DEVICE,
    ITEM_TYPE_DIVIDER,
    ITEM_TYPE_MAX;
}
