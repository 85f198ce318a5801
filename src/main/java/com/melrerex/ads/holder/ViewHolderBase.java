/*
 * Base holding the root view that each ad holder inflates and then tags with itself.
 */
package com.melrerex.ads.holder;

import android.view.View;

public class ViewHolderBase {
    public View view;
}
