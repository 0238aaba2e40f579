/*
 * Static helpers that convert distance, weight, speed and pace between metric and imperial units
 * by fixed factors. Others shift date-time strings between UTC and the device's default zone,
 * scale semicircle integers to degrees, and format durations and paces as clock-style strings. No
 * state is kept, so each result depends only on the arguments and, for time strings, the default
 * time zone.
 */
package com.quanotra.mih.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UnitFormatConverter {
    /**
     * Each conversion multiplies by one of these constants, and the two directions use separate
     * constants, so a round trip is not exact: 1 km gives 0.6214 mile, which converts back to
     * 1.000454 km.
     */
    private static final double KM_TO_MILE = 0.6214;
    private static final double MILE_TO_KM = 1.61;
    private static final double M_TO_FOOT = 3.2808;
    private static final double FOOT_TO_M = 0.3048;
    private static final double KG_TO_POUND = 2.2046;
    private static final double POUND_TO_KG = 0.4536;

    private static final Integer KM_TO_M = 1000;
    private static final Integer M_TO_CM = 100;
    private static final Integer CM_TO_MM = 10;

    private static final Integer MILE_TO_YARD = 1760;
    private static final Integer MILE_TO_FOOT = 5280;
    private static final Integer YARD_TO_FOOT = 3;
    private static final Integer FOOT_TO_INCH = 12;

    public static double getMeterFromFoot(double foot){
        return foot * FOOT_TO_M;
    }

    public static double getKmFromMile(double mile){
        return mile * MILE_TO_KM;
    }

    public static double getFootFromMeter(double meter){
        return meter * M_TO_FOOT;
    }

    public static double getMileFromKilometer(double Kilometer){
        return Kilometer * KM_TO_MILE;
    }

    public static double getKgFromPound(double pound){
        return pound * POUND_TO_KG;
    }

    public static double getPoundFromKg(double kg){
        return kg * KG_TO_POUND;
    }


    public static double getSpeedKphFromMph(double milePerHour){
        return milePerHour * MILE_TO_KM;
    }

    public static double getSpeedMphFromKph(double kmPerHour){
        return kmPerHour * KM_TO_MILE;
    }

    /**
     * Pace is time per distance, so it divides by the distance factor: 483 s per mile / 1.61 = 300
     * s per km.
     */
    public static double getPaceSecKmFromSecMile(double secPerMile){
        return secPerMile * (1.0 / MILE_TO_KM);
    }

    /**
     * 300 s per km / 0.6214 gives about 482.8 s per mile.
     */
    public static double getPaceSecMileFromSecKm(double secPerKm){
        return secPerKm * (1.0 / KM_TO_MILE);
    }

    /**
     * Null or empty input gives "", as does text that does not match inputDateFormat, after its
     * stack trace is printed. The text is parsed as UTC and formatted in the default zone: "12:00"
     * with pattern "HH:mm" in a UTC+8 zone gives "20:00".
     */
    public static String utcTimeToLocal(String UTCTimeStr, String inputDateFormat, String outputDateFormat){
        String LocalTimeString = "";
        Date LocalTime = null;

        if(UTCTimeStr != null && !UTCTimeStr.equals("")) {

            SimpleDateFormat SDFormatUTC = new SimpleDateFormat(inputDateFormat);
            SDFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                LocalTime = SDFormatUTC.parse(UTCTimeStr);
            } catch (ParseException pe) {
                pe.printStackTrace();
                return "";
            }
            SimpleDateFormat SDFormatLocal = new SimpleDateFormat(outputDateFormat);
            SDFormatLocal.setTimeZone(TimeZone.getDefault());
            LocalTimeString = SDFormatLocal.format(LocalTime.getTime());
        }

        return LocalTimeString;
    }

    /**
     * Reverse of utcTimeToLocal, with the same results for empty or unparsable input: "20:00" read
     * in a UTC+8 default zone gives "12:00".
     */
    public static String localToUTC(String LocalTimeStr, String inputDateFormat, String outputDateFormat){
        String UTCTimeString = "";
        Date UTCTime = null;
        if(LocalTimeStr != null && !LocalTimeStr.equals("")) {

            SimpleDateFormat SDFormatLocal = new SimpleDateFormat(inputDateFormat);
            SDFormatLocal.setTimeZone(TimeZone.getDefault());

            try {
                UTCTime = SDFormatLocal.parse(LocalTimeStr);
            } catch (ParseException pe) {
                pe.printStackTrace();
                return "";
            }
            SimpleDateFormat SDFormatLocalUTC = new SimpleDateFormat(outputDateFormat);
            SDFormatLocalUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
            UTCTimeString = SDFormatLocalUTC.format(UTCTime.getTime());
        }

        return UTCTimeString;
    }


    /**
     * Scales by 180 / 2^31, so the int range maps onto -180 up to just under 180 degrees; 2^30
     * gives 90.0.
     */
    public static double SemiCirclesToLatLongDegree(int value){
        double divider = Math.pow(2,31);
        Double ret = Double.valueOf(value)* 180.0/divider;
        return  ret;
    }

    /**
     * 3725 s gives hour 1, min 2, sec 5, printed "1:02:05"; 125 s without SetHourForzero prints
     * "2:05". Zero or negative input returns a fixed string whose hour field has two digits,
     * unlike the %d used for positive values.
     */
    public static String DurationSecondToHourMinSecond(int Duration, boolean SetHourForzero){

        String DurationString;
        if(Duration > 0) {
            int hour = Duration / 3600;
            int min = (Duration - hour * 3600) / 60;
            int sec = Duration % 60;
            if(hour > 0 || SetHourForzero) {
                DurationString = String.format("%d:%02d:%02d", hour, min, sec);
            }else{
                DurationString = String.format("%d:%02d", min, sec);
            }
        }else {
            if(SetHourForzero){
                DurationString = "00:00:00";
            }else{
                DurationString = "00:00";
            }

        }
        return DurationString;
    }

    /**
     * Seconds are dropped, not rounded: 3725 s gives "01:02" and 59 s gives "00:00".
     */
    public static String DurationSecondToHourMin(int Duration){

        String DurationString;
        if(Duration > 0) {
            int hour = Duration / 3600;
            int min = (Duration - hour * 3600) / 60;
            int sec = Duration % 60;
            DurationString = String.format("%02d:%02d", hour, min);
        }else{
            DurationString = "00:00";
        }
        return DurationString;
    }

    /**
     * Tenths are truncated: 3725.37 gives hour 1, min 2, sec about 5.37 and tenth 3, printed
     * "1:02:05.3".
     */
    public static String DurationFloatToHourMinSecond(float Duration,boolean SetHourForzero){

        String DurationString;
        if(Duration > 0) {
            int hour = (int)Duration / 3600;
            int min = (int)(Duration - hour * 3600) / 60;
            float sec = Duration - hour * 3600 - min * 60;
            int msec = (int)(sec*10)%10;
            if(hour > 0 || SetHourForzero) {
                DurationString = String.format("%d:%02d:%02d.%1d", hour, min,(int) sec,msec);
            }else{
                DurationString = String.format("%d:%02d.%1d", min, (int)sec,msec);
            }
        }else {
            if(SetHourForzero){
                DurationString = "0:00:00.0";
            }else{
                DurationString = "00:00.0";
            }

        }
        return DurationString;
    }


    /**
     * tempMPS truncates to thousandths, so speeds below 0.001 m/s, zero and negatives all print
     * "00:00". At 3 m/s the runner covers 0.18 km per minute, or 5.5556 minutes per km, so min is
     * 5 and sec is 33.3, printed "5:33".
     */
    public static String getPaceMinPerKmFromMps(double meter_per_second){

        int tempMPS = (int)(meter_per_second*1000);
        String paceString= "";
        if(tempMPS>0) {
            double KM_per_minute = (meter_per_second * 60) / 1000;
            double minute_per_KM = 1 / KM_per_minute;
            int min = (int)minute_per_KM;
            double sec = (minute_per_KM-min)*60;
            // Seconds of 59.5 or more carry into the next minute, so 5 min 59.7 s prints "6:00"
            // rather than "5:59"; below that, seconds are truncated.
            if(((int)(sec*10) >= 595)){
                min++;
                sec = 0;
            }
            paceString = String.format("%d:%02d", min, (int) sec);
        }
        else{
            paceString = "00:00";
        }
        return paceString;
    }


    public static String getPaceMinPerMileFromMps(double meter_per_second){
        int tempMPS = (int)(meter_per_second*1000);
        String paceString= "";
        if(tempMPS>0) {
            // Converts km per minute to miles per minute first: at 3 m/s, 0.18 × 0.6214 = 0.11185
            // miles per minute, which is 8.9404 minutes per mile, printed "8:56".
            double Mile_per_minute = ((meter_per_second * 60) / 1000)*KM_TO_MILE;
            double minute_per_Mile = 1 / Mile_per_minute;
            int min = (int)minute_per_Mile;
            double sec = (minute_per_Mile-min)*60;
            if(((int)(sec*10) >= 595)){
                min++;
                sec = 0;
            }
            paceString = String.format("%d:%02d", min, (int) sec);
        }
        else{
            paceString = "00:00";
        }
        return paceString;
    }


    /**
     * There is no speed check here: 0 m/s divides 1 by 0.0 and returns positive infinity, while 3
     * m/s returns about 5.5556.
     */
    public static double getPaceMinutePerKMFromMps(double meter_per_second){
        double KM_per_minute = (meter_per_second*60)/1000;
        double minute_per_KM = 1/KM_per_minute;
        return minute_per_KM;
    }


    /**
     * 3 m/s × 3600 / 1000 = 10.8 km/h, and getSpeedMpsFromKph turns 10.8 back into 3.
     */
    public static double getSpeedKphFromMps(double MeterPerSec){
        return MeterPerSec*3600/1000;
    }

    public static double getSpeedMpsFromKph(double KilometerPerHour){
        return KilometerPerHour*1000/3600;
    }




}
