/*
 * Sends one-way analytics events to the server. Each method builds a path under
 * /measurement/event/ from the event kind and its ids, wraps it in a POST JSON request with no
 * response or error listener, and adds it to the shared request queue. The single enum constant is
 * a stateless shared instance, so calls can come in any order and nothing is ever reported back to
 * the caller.
 */
package com.melrerex.erciyuan.User.manager;

import com.melrerex.base.net.CustomJsonObjectRequest;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.utils.UrlBuilder;

public enum  MeasurementEventManager {

    INSTANCE;


    public void reportOfficialNotification(long notificationId){
        UrlBuilder urlBuilder=new UrlBuilder()
                .setPath("/measurement/event/"+"official_notification/"+String.valueOf(notificationId)).build();
        // method 1 = POST
        CustomJsonObjectRequest jsonObjectRequest
                =new CustomJsonObjectRequest(1,urlBuilder.getUrl(),urlBuilder.getMap(),null,null);
        RequestManager.addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Same pattern as the notification event: a postId of 42 gives the path
     * /measurement/event/post_share/42.
     */
    public void reportPostShare(long postId){
        UrlBuilder urlBuilder=new UrlBuilder()
                .setPath("/measurement/event/"+"post_share/"+String.valueOf(postId)).build();
        CustomJsonObjectRequest jsonObjectRequest
                =new CustomJsonObjectRequest(1,urlBuilder.getUrl(),urlBuilder.getMap(),null,null);
        RequestManager.addToRequestQueue(jsonObjectRequest);
    }

    public void reportPostView(long postId){
        UrlBuilder urlBuilder=new UrlBuilder()
                .setPath("/measurement/event/"+"post_view/"+String.valueOf(postId)).build();
        CustomJsonObjectRequest jsonObjectRequest
                =new CustomJsonObjectRequest(1,urlBuilder.getUrl(),urlBuilder.getMap(),null,null);
        RequestManager.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The path takes the room id first, then the post id, so roomId 7 and postId 42 give
     * /measurement/event/promotion_view/7/42. Swapping the arguments would record a different
     * event.
     */
    public void reportPromotionView(int roomId, long postId){
        UrlBuilder urlBuilder=new UrlBuilder()
                .setPath("/measurement/event/"+"promotion_view/"+String.valueOf(roomId)+"/"+String.valueOf(postId)).build();
        CustomJsonObjectRequest jsonObjectRequest
                =new CustomJsonObjectRequest(1,urlBuilder.getUrl(),urlBuilder.getMap(),null,null);
        RequestManager.addToRequestQueue(jsonObjectRequest);
    }

}
