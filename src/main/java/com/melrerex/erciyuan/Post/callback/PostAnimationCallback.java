/*
 * Receives the tap events from AnimationPostView, one method for each clickable area.
 */
package com.melrerex.erciyuan.Post.callback;

public interface PostAnimationCallback {
	
	public void selectCreatePostWay();
	
	public void createTextAndPicturePost();
	
	public void createShortVideo();
	
	public void uploadShortVideo();

}
