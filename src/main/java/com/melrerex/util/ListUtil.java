/*
 * Removes from a list the first user whose id equals the given user's id, compared with ==; a null
 * user or list changes nothing.
 */
package com.melrerex.util;

import com.melrerex.base.bean.LZUser;

import java.util.Iterator;
import java.util.List;

public class ListUtil {
    public static void removeUserFromList(LZUser user, List<LZUser> list){
        if (user != null && list != null) {
            Iterator<LZUser> itr = list.iterator();
            while (itr.hasNext()){
                LZUser listedUser = itr.next();
                if(user.getId() == listedUser.getId()){
                    itr.remove();
                    // Only the first match is removed, so further users with the same id stay.
                    break;
                }
            }
        }
    }
}
