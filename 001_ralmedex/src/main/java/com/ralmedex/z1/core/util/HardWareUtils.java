/*
 * Declares an empty public class with no fields or methods.
 */
package com.ralmedex.z1.core.util;

public class HardWareUtils {
}
