/*
 * Converts traditional Chinese text to simplified with JChineseConvertor, and returns the input
 * unchanged if the converter throws IOException.
 */
package com.melrerex.util;

import java.io.IOException;

import taobe.tec.jcc.JChineseConvertor;

/**
 * 繁体转简体
 *
 */
public class ChineseConverUtil {
    /**
     * 繁体转简体
     */
    public static String t2s(String str) {
        try {
            return JChineseConvertor.getInstance().t2s(str);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return str;
    }
}
