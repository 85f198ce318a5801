/*
 * Click listener that calls the user card's onSeventhAction, and skips the call when no
 * actionListener is set.
 */
package com.melrerex.widget.popup;

import android.view.View;

class PopupUserInfoCard$4
  implements View.OnClickListener
{
  final PopupUserInfoCard card;

  PopupUserInfoCard$4(PopupUserInfoCard card)
  {
    this.card = card;
  }

  public void onClick(View view)
  {
    if (this.card.actionListener != null)
      this.card.actionListener.onSeventhAction();
  }
}
