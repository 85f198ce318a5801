/*
 * An empty class: it declares no members of its own.
 */
package com.melrerex.util;

public class LayoutParamsUtil {
}
