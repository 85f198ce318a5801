/*
 * Checks two edge cases of the draft singleton: putting an empty draft removes the key, and a
 * draft put under an empty key cannot be read back.
 */
package com.melrerex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DraftUtilTest {
    /**
     * Clears the shared singleton so drafts cannot leak into the next test.
     */
    @After
    public void tearDown() {
        DraftUtil.INSTANCE.clear();
    }

    @Test
    public void emptyDraftDropsTheKeyAndEmptyKeyIsIgnored() {
        DraftUtil.INSTANCE.putDraft("post_1", "half a sentence");
        assertEquals("half a sentence", DraftUtil.INSTANCE.getDraft("post_1"));
        DraftUtil.INSTANCE.putDraft("post_1", "");
        assertNull(DraftUtil.INSTANCE.getDraft("post_1"));
        DraftUtil.INSTANCE.putDraft("", "lost");
        assertNull(DraftUtil.INSTANCE.getDraft(""));
    }
}
