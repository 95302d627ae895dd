/*
 * Scrambles a string's bytes by reversing them and swapping pairs. Both getBytes and new String
 * use the platform default charset.
 */
package com.ralrelix.sdk.t0;

import com.ralrelix.sdk.logging.ComponentLogger;
import com.ralrelix.sdk.logging.SdkLogger;

public final class StringSwapper {

    public static SdkLogger log = new SdkLogger("c");

    public static ComponentLogger tracer = new ComponentLogger("c");

    // Reverses the bytes, then swaps neighbouring pairs; at a '-' the following pair is swapped instead.
    public static String reverseAndSwap(String input) {
        int left, right = 0;
        byte temp;
        byte[] array = input.getBytes();
        right = array.length - 1;

        for (left = 0; left < right; left++, right--) {
            temp = array[left];
            array[left] = array[right];
            array[right] = temp;
        }

        // Example: "ab-cd" reverses to "dc-ba". At index 0 the pair swaps, giving "cd-ba". At
        // index 2 the loop meets '-' and swaps the next pair, giving "cd-ab". The index then
        // reaches 5 and the loop stops.
        for (int index = 0; index < array.length; index += 2) {
            temp = array[index];
            if (temp != '-') {
                array[index] = array[index + 1];
                array[index + 1] = temp;
            } else {
                array[index] = temp;
                temp = array[index + 1];
                array[index + 1] = array[index + 2];
                array[index + 2] = temp;
                index++;
            }
        }
        return new String(array);
    }

}
