/*
 * Holds one list row: a date label, weight, unit text, BMI, and a noData flag that makes the
 * adapter show dashes instead of values.
 */
package com.quanotra.mih.Controllers.Dashboard.Weight;

public class WeightListItem
{
    String TimeString;
    Float Weight;
    String UnitString;
    Float BMI;

    boolean noData;

    public WeightListItem(String timestring, Float weight, String weightUnitString, Float bmi, boolean nodata)
    {
        TimeString = timestring;
        Weight = weight;
        UnitString = weightUnitString;
        BMI = bmi;

        noData = nodata;
    }

    /**
     * A null unit is ignored, and the previous unit text is kept.
     */
    public void setUnitString(String unitString)
    {
        if(unitString != null) {
            this.UnitString = unitString;
        }
    }
}
