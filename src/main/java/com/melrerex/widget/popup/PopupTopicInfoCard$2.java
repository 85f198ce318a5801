/*
 * Click listener that calls the topic card's onFirstAction, and ignores the click while
 * actionListener is null.
 */
package com.melrerex.widget.popup;

import android.view.View;

class PopupTopicInfoCard$2
  implements View.OnClickListener
{
  final PopupTopicInfoCard card;

  PopupTopicInfoCard$2(PopupTopicInfoCard card)
  {
    this.card = card;
  }

  public void onClick(View view)
  {
    if (this.card.actionListener != null)
      this.card.actionListener.onFirstAction();
  }
}
