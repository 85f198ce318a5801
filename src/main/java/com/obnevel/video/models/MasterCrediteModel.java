/*
 * One boards entry holding ids, photo key and path, name, credit and the _created and _modified
 * values, all as strings.
 */
package com.obnevel.video.models;

public class MasterCrediteModel {
	public String 		id;
	public String   	uid ;
	public String 		masterUid;
	public String  		userPhotoKey;  
	public String  		userPhotoPath;
	public String  		credit;
	public String  		name;
	public String _created;
	public String _modified;
}
