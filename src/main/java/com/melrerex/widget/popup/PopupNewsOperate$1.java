package com.melrerex.widget.popup;

import android.view.View;

/**
 * Closes the menu window on any click, whichever view was tapped.
 */
class PopupNewsOperate$1
  implements View.OnClickListener
{
  final PopupMenuWindow window;

  PopupNewsOperate$1(PopupMenuWindow window)
  {
    this.window = window;
  }

  public void onClick(View view)
  {
    this.window.dismiss();
  }
}
