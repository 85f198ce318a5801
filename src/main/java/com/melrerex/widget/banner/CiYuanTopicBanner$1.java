/*
 * Click listener that opens the group chat through GroupChatApi with the captured context, passing
 * false as the second argument.
 */
package com.melrerex.widget.banner;

import android.content.Context;
import android.view.View;

import com.melrerex.api.navigation.GroupChatApi;

class CiYuanTopicBanner$1
  implements View.OnClickListener
{
  final CiYuanTopicBanner banner;
  final Context context;

  CiYuanTopicBanner$1(CiYuanTopicBanner banner, Context context)
  {
    this.banner = banner;
    this.context = context;
  }

  public void onClick(View view)
  {
    GroupChatApi.open(this.context, false);
  }
}
