/*
 * Holds one user's profile as strings only, with year, month and day split across three fields.
 * Unlike UserModel it has no ryToken or blackUserConfig, adds _created, _modified and
 * hadChangedZID, keeps id as a String and spells Notice with a capital N, so the two types cannot
 * be copied into each other by field name alone.
 */
package com.obnevel.video.models;

public class UserInfoUserModel {
	public String id;
	public String uid;
	public String name;
	public String userPhotoPath;
	public String userPhotoKey;
	public String rname;
	public String pid;
	public String gender;
	public String prov;
	public String city;
	public String area;     
	public String mob;
	public String master;
	public String Notice;
	public String newuser;
	public String tomaster_date;
	public String text;
	public String lv;
	public String liveImageKey;
	public String liveImagePath;
	public String idCardType;
	public String liveroomID;
	public String chatroomID;
	public String _modified;
	public String _created;
	public String chUid;
	public String ch;
	public String appCh;
	public String hadChangedZID;
	
	public String lvFraction;

	public String 	prodDesc;
	public String  	prodUrl;
		
	public String  	year  ;
    public String  	month   ;
    public String  	day   ;
    
    
}
