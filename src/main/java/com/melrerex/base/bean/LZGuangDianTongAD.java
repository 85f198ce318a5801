package com.melrerex.base.bean;

/**
 * 
 * 广点通广告处理类
 *
 */
public class LZGuangDianTongAD {
}
