package com.melrerex.base.interfaces;

/** A page of a list that names the cursor of the next page. */
public interface CursorProvider {

    String getCursor();
}
