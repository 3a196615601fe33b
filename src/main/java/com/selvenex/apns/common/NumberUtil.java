package com.selvenex.apns.common;

import java.text.DecimalFormat;

public class NumberUtil {

    private NumberUtil() {

    }

    /**
     * Convert fen to yuan.
     *
     * @param fenAmount fen amount.
     * @return double type yuan amount.
     */
    public static double convertFenToYuan(int fenAmount) {
        // 100 fen make 1 yuan, so 250 gives 2.5.
        return fenAmount / 100.0;
    }

    /**
     * Convert yuan to fen.
     *
     * @param yuanAmount yuan amount.
     * @return int type fen amount.
     */
    public static int convertYuanToFen(Double yuanAmount) {
        // The pattern has no grouping, so the output parses as an int. Values past
        // Integer.MAX_VALUE throw NumberFormatException.
        DecimalFormat df = new DecimalFormat("#########0");
        // DecimalFormat rounds half-even, so 0.125 gives 12.5, which becomes 12. A null amount
        // throws on unboxing.
        return Integer.parseInt(df.format(yuanAmount * 100));
    }

    /**
     * Return a integer value without breaking the code, and cast it to type int instead of Integer.
     *
     * @param integerVal    a 'null able' Integer variable.
     * @param fallbackValue If the integerVal variable is null, return the fallbackValue instead.
     * @return If integerVal is null, return fallbackValue instead. Else, return the integerVal casted to int type.
     */
    public static int convertSafeIntegerToInt(Integer integerVal, int fallbackValue) {
        if (integerVal == null) {
            return fallbackValue;
        }
        // Unboxed only after the null check.
        return integerVal;
    }

    /**
     * Return a float value without breaking the code, and cast it to type float instead of Float.
     *
     * @param floatVal      a 'null able' Float variable.
     * @param fallbackValue If the floatVal variable is null, return the fallbackValue instead.
     * @return If floatVal is null, return fallbackValue instead. Else, return the floatVal casted to float type.
     */
    public static float convertSafeFloatToFloat(Float floatVal, float fallbackValue) {
        if (floatVal == null) {
            return fallbackValue;
        }
        return floatVal;
    }
}
