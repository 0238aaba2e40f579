/*
 * Turns a raw statistics value into a Number: Integer, Long, Float and Double pass through
 * unchanged, other strings are parsed with Double.valueOf, and any other type yields null.
 */
package com.quanotra.mih.Utilities;

import java.util.ArrayList;
import java.util.List;

public class StatisticsValueReader {
    private static final String invalidValueStr = "--";
    /**
     * Static, so it reflects the last readNumericData call made through any instance; each call
     * resets it to false first.
     */
    private static boolean isInvalidValue = false;
    private List<String> nullStringList;

    public StatisticsValueReader(){
        init();
    }

    public boolean isInvalidValue(){
        return isInvalidValue;
    }

    private void init(){
        nullStringList = new ArrayList<String>();
        nullStringList.add("NULL");
        nullStringList.add("null");
        nullStringList.add("Null");
        nullStringList.add("");
    }

    public Number readNumericData(Object obj){
        Number NumericData = null;
        isInvalidValue = false;
        if(obj instanceof Integer) {
            int tmpIntObj = (Integer) obj;
            NumericData = tmpIntObj;
        }else if(obj instanceof Long){
            Long tmpLongObj = (Long) obj;
            NumericData = tmpLongObj;
        }else if(obj instanceof Float) {
            Float tmpFloatObj = (Float) obj;
            NumericData = tmpFloatObj;
        }else if(obj instanceof Double) {
            Double tmpDoubleObj = (Double) obj;
            NumericData = tmpDoubleObj;
        }else if(obj instanceof String) {
            String tmpStringObj = (String) obj;
            // A string containing "--" is flagged invalid and yields null; exactly "NULL", "null",
            // "Null" or empty yields null unflagged; any other text, such as "nil", reaches
            // Double.valueOf, which throws NumberFormatException.
            if (tmpStringObj.contains(invalidValueStr)) {
                isInvalidValue = true;
            }
            else if(!nullStringList.contains(tmpStringObj)){
                NumericData = Double.valueOf(tmpStringObj);
            }
        }

        return NumericData;
    }



}
