/*
 * Static helpers that read the hour or minute from an "H:M" string, join a string array with a
 * separator, and format a double to a chosen number of decimal places.
 */
package hk.com.drasalin.utils;

public class StringUtil {

    public static int getHourFromTimeString(String string) {
        if(string == null) {
            return 0;
        }
        // Only exactly two parts count: "12:30" gives 12 here and 30 in the minute method, while
        // "12:30:00", "1230" or null give 0; a non-numeric part makes parseInt throw
        // NumberFormatException.
        String[] components = string.split(":");
        if(components.length != 2) {
            return 0;
        }
        return Integer.parseInt(components[0]);
    }

    public static int getMinuteFromTimeString(String string) {
        if(string == null) {
            return 0;
        }
        String[] components = string.split(":");
        if(components.length != 2) {
            return 0;
        }
        return Integer.parseInt(components[1]);
    }

    public static String join(String[] array, String separator) {
        String string = "";
        if (array == null || array.length == 0 || separator == null) {
            return string;
        }
        for (int i = 0; i < array.length; i++) {
            string += array[i];
            if (i != array.length - 1)
                string += separator;
        }
        return string;
    }

    public static String numWithFormattedAccuracy(double num, int digit){
        String format = "%." + String.valueOf(digit) + "f";
        return String.format(format, num);
    }

}
