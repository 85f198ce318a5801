/*
 * Declares an empty class with no fields or methods.
 */
package com.melrerex.erciyuan.News.state;

public class Placeholder {
}
