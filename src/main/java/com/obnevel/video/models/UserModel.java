/*
 * Holds a user record whose id is an int and whose ryToken is typed Object, so it is not limited
 * to text; every other field is a String, with year, month and day split across three fields, and
 * notice is lower case here, unlike Notice in UserInfoUserModel.
 */
package com.obnevel.video.models;

public class UserModel {
	public int id;
	public String name;
	public String userPhotoPath;
	public String userPhotoKey;
	public String rname;
	public String pid;
	public Object ryToken;
	public String gender;
	public String prov;
	public String city;
	public String area;     
	public String mob;
	public String master;
	public String notice;
	public String newuser;
	public String tomaster_date;
	public String text;
	public String lv;
	public String liveImageKey;
	public String liveImagePath;
	public String idCardType;
	public String liveroomID;
	public String chatroomID;
	public String blackUserConfig;
	public String chUid;
	public String ch;
	public String appCh;
	
	public String lvFraction;


	public String uid;
	public String 	prodDesc;
	public String  	prodUrl;
	
	public String  	year  ;
    public String  	month   ;
    public String  	day   ;
    
    
}
