/*
 * Click listener bound to one LZSpecialSubject; a click passes the clicked view and that subject
 * to the adapter's onSubjectClick, so each item reports its own subject.
 */
package com.melrerex.widget.banner;

import android.view.View;

import com.melrerex.base.bean.LZSpecialSubject;

class CiYuanTopicBanner$BannerPagerAdapter$1
  implements View.OnClickListener
{
  final CiYuanTopicBanner.BannerPagerAdapter adapter;
  final LZSpecialSubject subject;

  CiYuanTopicBanner$BannerPagerAdapter$1(CiYuanTopicBanner.BannerPagerAdapter adapter, LZSpecialSubject subject)
  {
    this.adapter = adapter;
    this.subject = subject;
  }

  public void onClick(View view)
  {
    this.adapter.onSubjectClick(view, this.subject);
  }
}
