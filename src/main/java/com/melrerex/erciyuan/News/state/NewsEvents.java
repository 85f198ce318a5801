/*
 * Declares two empty nested classes, Token and Marker, with no fields or methods.
 */
package com.melrerex.erciyuan.News.state;

public interface NewsEvents {

    class Token {}

    class Marker {}
}
