/*
 * Holds eleven string fields, among them type, title, targetUid and the fields p and m.
 */
package com.obnevel.video.models;

public class RCMsgModel {
	public String	type;
	public String	title;
	public String	postName;
	public String	giftsDesc;
	public String	name;
	public String 	p;
	public String 	level;
	public String	propId;
	public String 	targetUid;
	public String	userPhotoKey;
	public String	m;
	

}
