/*
 * Reads the bundled asset popular_classification.xml with a pull parser and builds one
 * LZTopicCategory for each category start tag. A failure gives an empty list, and the asset stream
 * is closed in every case.
 */
package com.melrerex.util;

import android.content.Context;
import android.util.Xml;

import com.melrerex.model.LZTopicCategory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * GetXmlUtil TODO：解析 《XML》序列化数据
 */
public class GetXmlUtil {

	// 解析popular_classification.xml文件 得到全部可选分类信息
	public static ArrayList<LZTopicCategory> getPopCategory(Context context) {

		ArrayList<LZTopicCategory> popList = null;
		LZTopicCategory p = null;

		InputStream ins = null;
		try {
			// 获取xml文件资源
			ins = context.getResources().getAssets()
					.open("popular_classification.xml");

			// 获取XML
			XmlPullParser xmlParser = Xml.newPullParser();
			// 设置xml文件
			xmlParser.setInput(ins, "UTF-8");
			// 初始化
			popList = new ArrayList<LZTopicCategory>();

			// 判断结束标志
			int isEnd = xmlParser.getEventType();

			// Walks every parser event until the end of the document; only start tags are acted
			// on.
			while (isEnd != xmlParser.END_DOCUMENT) {

				switch (isEnd) {
				// 开始
				case XmlPullParser.START_TAG:
					if (xmlParser.getName().equals("category")) {

						p = new LZTopicCategory();
						// Attributes are read by position, so each category element must list its
						// name, description and picture id in that order.
						p.setName(xmlParser.getAttributeValue(0));
						p.setDescription(xmlParser.getAttributeValue(1));
						p.setPictureId(xmlParser.getAttributeValue(2));
						popList.add(p);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				isEnd = xmlParser.next();
			}

		} catch (IOException e) {
			e.printStackTrace();
			// Replacing the list discards any categories read before the error, so the caller gets
			// an empty list rather than a partial one.
			popList = new ArrayList<LZTopicCategory>();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			popList = new ArrayList<LZTopicCategory>();
		} finally {
			// ins stays null if opening the asset failed, so there is nothing to close in that
			// case.
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return popList;
	}

}
