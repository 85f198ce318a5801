/*
 * Keeps process-wide, in-memory draft text keyed by id, held by the single enum constant INSTANCE.
 */
package com.melrerex.base.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public enum DraftUtil {
    INSTANCE;

    private HashMap<String, String> draftMap = new HashMap<>();

    public void putDraft(@NonNull String aid, String draft) {
        // TextUtils.isEmpty treats null as empty, so both null and empty ids are ignored.
        if (TextUtils.isEmpty(aid)) {
            return;
        }

        draftMap.put(aid, draft);

        // Each put sweeps the whole map, so storing an empty or null draft drops that id's entry.
        cleanUp();
    }

    public String getDraft(@NonNull String aid) {
        return draftMap.get(aid);
    }

    private void cleanUp() {
        Iterator<Map.Entry<String, String>> iterator = draftMap.entrySet()
                .iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();

            String value = entry.getValue();

            if (TextUtils.isEmpty(value)) {
                iterator.remove();
            }
        }
    }

    public void clear() {
        draftMap.clear();
    }
}
