/*
 * Holds one menu entry with its display fields, group number, row type and any nested child
 * entries.
 */
package com.quanotra.mih.Models;

import java.util.ArrayList;

public class Feature {
    public String iconName="";
    public String titleName="";
    public String classname="";
    public String device="";
    public String visible = "true";
    boolean visual = true;
    public String cellType="";
    public int groupId = 0;
    public MoreMenuItemType itemType = MoreMenuItemType.ITEM_TYPE_FEATURE;

    /**
     * Child entries collected by addCell; FeatureManager flattens them into menu rows.
     */
    ArrayList<Feature> MoreFeatureList;

    public Feature(){
        MoreFeatureList = new ArrayList<>();
    }

    public void addCell(Feature MoreMenuItem) {
        MoreFeatureList.add(MoreMenuItem);
    }
}
