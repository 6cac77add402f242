package com.ug.sdk.common.utils;

public class ArraysU8 {

    private ArraysU8() {
    }

    /**
     * True if value equals an element of arr; false for a null array.
     */
    public static boolean contain(String[] arr, String value) {
        if (arr == null) {
            return false;
        }
        for (String item : arr) {
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
