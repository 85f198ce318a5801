/*
 * Declares an empty utility class with no fields or methods.
 */
package com.melrerex.base.utils;

public class LayoutParamsUtil {
}
