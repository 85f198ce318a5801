package com.obnevel.video.common;

import java.io.Serializable;

/**
 * The signed-in user handed to the live room in the "user" extra (and back from its login screen):
 * who watches, and which screens of the host app the room opens to log in and to recharge.
 */
public class LiveUser implements Serializable {

    public String liveId;
    public String name;
    public String nickName;
    public int pid;
    public int userPid;
    public String phone;
    public int sex;
    public String headUrl;
    public String liveImagePath;
    public String photoKey;
    public String realPhotoKey;
    public Class<?> loginActivity;
    public Class<?> rechargeActivity;
}
