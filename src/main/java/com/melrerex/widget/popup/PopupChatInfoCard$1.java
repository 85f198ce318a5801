/*
 * Click listener that calls the card's onThirdAction, and does nothing while the card has no
 * actionListener.
 */
package com.melrerex.widget.popup;

import android.view.View;

class PopupChatInfoCard$1
  implements View.OnClickListener
{
  final PopupChatInfoCard card;

  PopupChatInfoCard$1(PopupChatInfoCard card)
  {
    this.card = card;
  }

  public void onClick(View view)
  {
    if (this.card.actionListener != null)
      this.card.actionListener.onThirdAction();
  }
}
