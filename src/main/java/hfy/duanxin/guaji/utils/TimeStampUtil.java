/*
 * Converts time values into day counts and relative-time labels, and converts between Date and the
 * "yyyy-MM-dd HH:mm:ss" text form. compareDayTime works on epoch seconds, while getTimeDistance
 * parses its text through StrToDate and compares calendar days against the current moment.
 */
package hfy.duanxin.guaji.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeStampUtil {

    /**
     * 根据时间戳（秒）获取描述性时间：x月前、x天前、x小时前、x分钟前
     * @param timestamp 时间戳
     * @return 描述性时间，解析失败时为空字符串
     */
    public static String compareDayTime(String timestamp){
        try {
            long curTime = System.currentTimeMillis() / 1000;//当前时间
            // Elapsed seconds. A non-numeric timestamp throws here, is caught below, and the
            // method returns the empty string.
            long time = curTime - Long.parseLong(timestamp);
            // The largest unit wins. 2592000 is 30 days of seconds, so 90000 elapsed seconds gives
            // 0 months, falls to the day check and returns "1天前".
            if(time/2592000 > 0){
                return time/2592000 + "月前";
            }else if (time/86400 > 0){
                return time/86400 + "天前";
            }else {
                // This branch is reached with under a day of non-negative elapsed time, so the day
                // subtraction removes nothing. For example, 7500 seconds gives h=2 and returns
                // "2小时前", and the leftover minutes are dropped.
                long h = (time - (time/86400)*86400)/3600;
                long m = (time - (time/86400)*86400 - h*3600)/60;
                if(h > 0){
                    return h + "小时前";
                }else {
                    return m + "分钟前";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //计算时间差： endDate-startDate
    public static long getTimeDistance(String strdate){
        Date startDate = StrToDate(strdate);//开始时间
        Date endDate = new Date();

        // Both ends are cut back to local midnight so that only calendar days count. From 23:50 on
        // one day to 00:10 the next gives 1 day, not 0.
        Calendar startD = Calendar.getInstance();
        startD.setTime(startDate);
        startD.set(Calendar.HOUR_OF_DAY, startD.getMinimum(Calendar.HOUR_OF_DAY));
        startD.set(Calendar.MINUTE, startD.getMinimum(Calendar.MINUTE));
        startD.set(Calendar.SECOND, startD.getMinimum(Calendar.SECOND));
        startD.set(Calendar.MILLISECOND, startD.getMinimum(Calendar.MILLISECOND));

        Calendar endD = Calendar.getInstance();
        endD.setTime(endDate);
        endD.set(Calendar.HOUR_OF_DAY, startD.getMinimum(Calendar.HOUR_OF_DAY));
        endD.set(Calendar.MINUTE, startD.getMinimum(Calendar.MINUTE));
        endD.set(Calendar.SECOND, startD.getMinimum(Calendar.SECOND));
        endD.set(Calendar.MILLISECOND, startD.getMinimum(Calendar.MILLISECOND));
        long diff = endD.getTime().getTime() - startD.getTime().getTime();
        // Rounded, so a day made 23 or 25 hours long by a daylight-saving switch still counts as one.
        long days = Math.abs(Math.round(diff/(1000.0 * 60 * 60 * 24)));

        // Math.abs makes a start date after today count the same as one the same distance before
        // it.
        return days;
    }

    public static Date StrToDate(String str) {
        // A new formatter is built on each call. A parse failure is printed and leaves the result
        // null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String getStringDateShort() {
        Date currentTime = new Date();
        // Uses the same pattern StrToDate parses, so this text can be read back by it.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        return dateString;
    }


}
