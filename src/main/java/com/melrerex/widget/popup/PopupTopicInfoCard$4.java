/*
 * Click listener that calls the topic card's onFourthAction, and ignores the click while
 * actionListener is null.
 */
package com.melrerex.widget.popup;

import android.view.View;

class PopupTopicInfoCard$4
  implements View.OnClickListener
{
  final PopupTopicInfoCard card;

  PopupTopicInfoCard$4(PopupTopicInfoCard card)
  {
    this.card = card;
  }

  public void onClick(View view)
  {
    if (this.card.actionListener != null)
      this.card.actionListener.onFourthAction();
  }
}
