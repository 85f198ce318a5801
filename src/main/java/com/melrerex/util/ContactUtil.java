/*
 * Reads every phone-number row of the contacts provider into a fresh list of ContactInfo, one
 * entry per number, so a contact with two numbers appears twice.
 */
package com.melrerex.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.melrerex.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's address book: each contact's name with one of its phone numbers (spaces and dashes
 * taken out). Empty when the book cannot be read, e.g. without the contacts permission.
 */
public final class ContactUtil {

    private ContactUtil() {
    }

    public static List<ContactInfo> getPhone(Context context) {
        List<ContactInfo> contacts = new ArrayList<ContactInfo>();
        Cursor cursor = null;
        try {
            // The projection fixes column 0 as the display name and 1 as the number, which the
            // loop reads by index.
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor == null) {
                return contacts;
            }
            while (cursor.moveToNext()) {
                String number = cursor.getString(1);
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                ContactInfo contact = new ContactInfo();
                contact.setName(cursor.getString(0));
                // Formatting is stripped: "138 1234-5678" becomes "13812345678".
                contact.setPhoneNumber(number.replace(" ", "").replace("-", ""));
                contacts.add(contact);
            }
        } catch (RuntimeException e) {
            return contacts;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }
}
