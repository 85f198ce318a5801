/*
 * Declares an empty public class with no fields, methods or declared constructor.
 */
package com.melrerex.model;

public class LZGuangDianTongAD {

}
