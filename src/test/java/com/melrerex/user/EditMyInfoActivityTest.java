/*
 * Opens the one-field profile editor directly with a field type and the current text, edits the
 * field, then ends it through one of the two title-bar controls. Each test then reads the result
 * the activity set before finishing.
 */
package com.melrerex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.melrerex.erciyuan.R;
import com.melrerex.view.TitleBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Edit my profile, one text field (as UserEditActivity opens it): the editor starts from the
 * shown text, "保存" hands the typed text back, the back button hands nothing back.
 */
@RunWith(RobolectricTestRunner.class)
public class EditMyInfoActivityTest {

    /**
     * Builds the editor the way a caller would, passing the field kind as extra type and the shown
     * text as extra content, and runs it through setup so the views exist.
     */
    private EditMyInfoActivity open(int type, String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMyInfoActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("content", content);
        return Robolectric.buildActivity(EditMyInfoActivity.class, intent).setup().get();
    }

    @Test
    public void saveReturnsTypedText() {
        EditMyInfoActivity activity = open(EditMyInfoActivity.SCHOOL_TYPE, "北大");
        EditText field = (EditText) activity.findViewById(R.id.et_content);
        // The field starts filled from the content extra.
        assertEquals("北大", field.getText().toString());

        field.setText("清华");
        TitleBarView bar = (TitleBarView) activity.findViewById(R.id.title_bar_view);
        // The title bar's right button is the save action; it must finish with RESULT_OK and the
        // field's current text, not the original, under the content extra.
        bar.getRightButton().performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("清华", shadow.getResultIntent().getStringExtra("content"));
    }

    @Test
    public void backReturnsNothing() {
        // Types new text, then clicks the title bar's child with view id 1, which this test uses
        // as back; the activity must finish with RESULT_CANCELED.
        EditMyInfoActivity activity = open(EditMyInfoActivity.NIKE_NAME_TYPE, "old");
        ((EditText) activity.findViewById(R.id.et_content)).setText("new");
        ((TitleBarView) activity.findViewById(R.id.title_bar_view)).findViewById(1).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
