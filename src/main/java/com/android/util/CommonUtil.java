/*
 * Declares an empty class with no fields or methods.
 */
package com.android.util;

public class CommonUtil {

}
