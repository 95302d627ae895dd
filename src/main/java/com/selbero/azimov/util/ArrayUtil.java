package com.selbero.azimov.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods to help with using/converting arrays
 */
public class ArrayUtil {

    /**
     * Simple method to combine 2 string arrays.
     *
     * @param stringArrayA a String array.
     * @param stringArrayB another String array.
     * @return a combined string array list.
     */
    public static String[] combineStringArrays(String[] stringArrayA, String[] stringArrayB) {
        // Create an array large enough to hold both arrays.
        String[] combinedStringArrays = new String[stringArrayA.length + stringArrayB.length];
        // Copy the contents of array a and b into combined array.
        System.arraycopy(stringArrayA, 0, combinedStringArrays, 0, stringArrayA.length);
        // B's elements start at index A.length, so for A of length 2 and B of length 3 they fill
        // slots 2 to 4. Either argument being null throws a NullPointerException.
        System.arraycopy(stringArrayB, 0, combinedStringArrays, stringArrayA.length, stringArrayB.length);

        return combinedStringArrays;
    }

    /**
     * Simple method to check if an element exist in an array.
     *
     * @param array   the array of objects.
     * @param element the element to check for the existence of.
     * @param <T>     the type of the objects in the array.
     * @return a bool indicating whether the object exists in the array.
     */
    public static <T> boolean contains(T[] array, T element) {
        boolean containsElement = false;
        // A null array gives false rather than throwing.
        if (array != null) {
            for (T arrayElement : array) {
                // The call is made on the array element, so a null entry throws a
                // NullPointerException unless a match was found earlier. A null element argument
                // only matches where equals accepts null.
                if (arrayElement.equals(element)) {
                    containsElement = true;
                    break;
                }
            }
        }
        return containsElement;
    }

    /**
     * Simple method to check if a string array contains a string element
     *
     * @param array       the string array.
     * @param element     the string element.
     * @param trimSpaces  Flag if the whitespace of the array elements should be trimmed off before comparing.
     * @return a boolean flag indicating if the string was found in the array, false otherwise.
     */
    public static boolean containsString(String[] array, String element, boolean trimSpaces) {

        // The array must not be null. Null entries are kept and compared through TextUtils.equals,
        // so a null entry matches a null element.
        for (String arrayElement : array) {
            // Only the array entries are trimmed, never the searched element. So " a " matches "a"
            // when trimSpaces is set, but "a" does not match " a ".
            if (arrayElement != null && trimSpaces) {
                arrayElement = arrayElement.trim();
            }

            if (TextUtils.equals(arrayElement, element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Simple method to check if an array of string contains
     * all the strings in another one.
     *
     * @param array    the string array to check.
     * @param elements the string array of elements to check for.
     * @return bool indicating if the string array contains all
     * the elements of the other one.
     */
    public static boolean containsAllElements(String[] array, String[] elements) {
        // An empty elements array returns true for any array.
        for (String element : elements) {
            if (!containsString(array, element, false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Simple method to check if the elements of two
     * string arrays are identical.
     *
     * @param arrayA a String array.
     * @param arrayB another String array.
     * @return whether the elements of the two arrays are identical.
     */
    public static boolean isElementsIdentical(String[] arrayA, String[] arrayB) {
        int counter = 0;
        for (String element : arrayA) {
            // Membership is counted without regard to order or repeats. So {"a","a"} against
            // {"a","b"} counts 2 of 2. The second array's elements are checked against the first
            // below, so the test runs both ways.
            if (ArrayUtil.containsString(arrayB, element, false)) {
                counter++;
            }
        }
        // true if every element of the first array is found in the second
        // and every element of the second is found in the first, false otherwise
        return (counter == arrayA.length) && containsAllElements(arrayA, arrayB);
    }

    /**
     * Simple method to join an array of string and have them be separated by
     * a delimiting string.
     *
     * @param stringList the input string array.
     * @param delimiter the delimiting string to separate the elements with.
     *
     * @return a string containing the joined and delimited array elements.
     */
    public static String joinArrayList(List<?> stringList, String delimiter) {
        // Do a sanity check
        if (stringList == null || stringList.size() == 0) {
            return "";
        } else if (stringList.size() == 1) {
            // String.valueOf turns a null element into the text "null". append does the same for
            // the later elements.
            return String.valueOf(stringList.get(0));
        } else {
            StringBuilder buffer = new StringBuilder(String.valueOf(stringList.get(0)));
            // Elements are joined as first, then delimiter plus each next one. For [1,2,3] with ",
            // " this gives "1, 2, 3".
            for (int i = 1, size = stringList.size(); i < size; i++) {
                buffer.append(delimiter).append(stringList.get(i));
            }
            return buffer.toString();
        }
    }

    /**
     * Simple method to build a string from a set of items. Here is an example for how the components function
     *     * no items: [end]
     *     * [start][delimiter]text-0
     *     * [start][delimiter]text-0[conjunction][delimiter]text-1
     *     * [start][delimiter]text-0[conjunction][delimiter]text-1[conjunction][delimiter]text-2
     *     * ...etc
     *
     * @param start the starter string.
     * @param delimiter the string put before each item.
     * @param conjunction the string put between two items.
     * @param end the string returned when there are no items.
     * @param items to used to build the string.
     *
     * @return a string built on all the above parameters.
     */
    public static String buildString(String start, String delimiter, String conjunction, String end, String... items) {

        // The builder starts as end, so with no items the result is end. end must not be null.
        StringBuilder builder = new StringBuilder(end);

        if (items != null && items.length > 0) {
            for (String text : items) {

                // The first item is detected by the length still equalling end's length. If start
                // and end have equal lengths, later items are also taken as first and the result
                // restarts. A zero-length text item can also keep the length unchanged.
                if (builder.length() == end.length()) {
                    // this would be the first item queued
                    builder = new StringBuilder(start);
                } else {
                    // The conjunction goes only after the builder has grown past start, so it
                    // separates items. With start "S", delimiter "-", conjunction "+" and items a,
                    // b the result is "S-a+-b".
                    if (builder.length() > start.length()) {
                        // second/third item queued
                        builder.append(conjunction);
                    }
                }

                builder.append(delimiter).append(text);
            }
        }

        return builder.toString();
    }

    /**
     * Method to reverse an array.
     *
     * @param dataArray the passed in string array.
     * @param <T> the type of the objects in the array.
     * @return the passed in array in reverse order.
     */
    public static <T> T[] reverse(T[] dataArray) {		
        // The array is reversed in place and the same array is returned, so the caller's array is
        // changed. For odd lengths the middle element stays where it is.
        for (int i = 0; i < dataArray.length / 2; i++) {
            T temp = dataArray[i];
            dataArray[i] = dataArray[dataArray.length - 1 - i];
            dataArray[dataArray.length - 1 - i] = temp;
        }
        return dataArray;
    }

    /**
     * Convert and arraylist of string a String array
     * @param array the arraylist of string
     * @return an String array
     */
    public static String[] convertArrayListToArray(ArrayList<String> array) {
        // A presized array lets toArray fill it rather than allocate a new one.
        return array.toArray(new String[array.size()]);
    }


    /**
     * Convert an arraylist of long object to a long array.
     *
     * @param array the arraylist of long objects
     * @return a long array
     */
    public static long[] convertArrayListLongToArrayLongPrimitive(ArrayList<Long> array) {
        long[] result = new long[array.size()];
        for (int i = 0; i < array.size(); i++) {
            // Each Long is unboxed here, so a null element throws a NullPointerException.
            result[i] = array.get(i);
        }
        return result;
    }

    /**
     * Convert a long array to an arraylist of long object.
     *
     * @param tags the long array, may be null
     * @return an arraylist of long objects, empty if the array is null
     */
    public static ArrayList<Long> convertArrayLongPrimitiveToArrayListLong(long[] tags) {
        ArrayList<Long> listTags = new ArrayList<Long>();
        if (tags != null) {
            for (long tag : tags) {
                listTags.add(tag);
            }
        }
        return listTags;
    }
}
