/*
 * Drives the after-registration profile screen end to end against the server held by the
 * ApiServerRule. Each test creates an account with no nickname and signs in through LoginActivity,
 * checking that login hands off to UserSettingAfterRegister. It then builds that screen itself and
 * acts on its views. Results are read back from the store's saved profile fields, from the
 * activities the screen starts, and from toasts and dialogs. Preferences are cleared before every
 * test so one test's signed-in state does not carry into the next.
 */
package com.melrerex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import apistub.ApiServerRule;

import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.erciyuan.base.LycheeActivity;
import com.melrerex.view.TitleBarView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * (A) An account without a nickname signs in, sets nickname, intro and gender, takes the
 * personality test and enters the main screen from the result.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingAfterRegisterTest {

    /**
     * JUnit creates this rule for each test method, and the tests reach the server's store through
     * api.server().
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @org.junit.Before
    public void device() {
        Wait.deviceId();
        // a fresh install: the app keeps its settings object from an earlier test of this JVM
        com.melrerex.base.define.AppSettings.clearAllPreference();
    }

    /**
     * Creates the account with a null nickname, signs in through the real login screen and returns
     * the new user id. The final assertion fails the test unless a nickname-less sign-in leads on
     * to UserSettingAfterRegister. Robolectric only records the started intent, so callers build
     * that screen themselves.
     */
    private long signInWithoutNickname(String phone) {
        long uid = api.server().store.createUser("86", phone, "pw1234", null).get("id").getAsLong();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("pw1234");
        login.findViewById(R.id.tv_login).performClick();
        // The login screen finishes once the sign-in answer arrives, so waiting on isFinishing
        // lets the asynchronous request complete before the started intent is read.
        Wait.until(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(UserSettingAfterRegister.class.getName(), next.getComponent().getClassName());
        return uid;
    }

    @Test
    public void profileThenTestThenMainScreen() throws Exception {
        long uid = signInWithoutNickname("13600000001");
        final UserSettingAfterRegister setting = Robolectric.buildActivity(UserSettingAfterRegister.class).setup().get();
        // the avatar: the photo popup's album row, then a picture from the album
        setting.findViewById(R.id.riv_avator).performClick();
        // Tapping the avatar opens a popup window. Its content is measured at an exact 720 by 1280
        // so the rows get real widths, and both rows must come out wider than zero.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        android.widget.TextView album = (android.widget.TextView) popup.findViewById(R.id.tv_select_photo);
        assertEquals("相册", album.getText().toString());
        assertTrue(album.getMeasuredWidth() > 0 && popup.findViewById(R.id.tv_take_photo).getMeasuredWidth() > 0);
        album.performClick();
        // Choosing the album row must start a picker for a result with ACTION_GET_CONTENT. The
        // recorded request is kept so the reply below answers that same request.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A real 8 by 8 PNG is written so the screen can decode the file that the returned URI
        // points at.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(setting).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picture)));
        ((EditText) setting.findViewById(R.id.et_nickname)).setText("测试君");
        ((EditText) setting.findViewById(R.id.et_intro)).setText("你好");
        // gender: the tapped 女 shows as the chosen one (the screen's selected colours), 男 no longer
        ViewGroup switcher = (ViewGroup) setting.findViewById(R.id.switcher_view);
        // textIn follows first children down to the label, since each switcher item wraps its text
        // in a container.
        android.widget.TextView male = textIn(switcher.getChildAt(0));
        android.widget.TextView female = textIn(switcher.getChildAt(1));
        ((ViewGroup) switcher.getChildAt(1)).getChildAt(0).performClick();
        assertEquals("女", female.getText().toString());
        // After the second item is tapped, 女 must take the white selected colour and 男 falls back
        // to title_bar_bg. Both colours are read from resources, so the check follows the theme's
        // values.
        assertEquals(setting.getResources().getColor(R.color.white), female.getCurrentTextColor());
        assertEquals(setting.getResources().getColor(R.color.title_bar_bg), male.getCurrentTextColor());
        ((TitleBarView) setting.findViewById(R.id.title_bar_view)).getRightButton().performClick();
        // The title bar's right button saves the profile. Waiting on isFinishing lets the save
        // request reach the server before the store is read.
        Wait.until(() -> setting.isFinishing());
        JsonObject user = api.server().store.get("user", uid);
        assertEquals("测试君", user.get("nickname").getAsString());
        assertEquals("你好", user.get("signature").getAsString());
        assertEquals("female", user.get("gender").getAsString());
        // contains("/") only checks that an avatar URL was stored, without fixing its form.
        assertTrue(user.get("avatar_url").getAsString().contains("/"));

        // After saving, the screen goes on to NewTestFourActivity, which is built from that very
        // intent so its extras carry over.
        Intent toTest = shadowOf(setting).getNextStartedActivity();
        assertEquals(NewTestFourActivity.class.getName(), toTest.getComponent().getClassName());
        NewTestFourActivity test = Robolectric.buildActivity(NewTestFourActivity.class, toTest).setup().get();
        ViewGroup container = (ViewGroup) test.findViewById(R.id.fl_test_container);
        // Six taps answer the questions in order. Each answer replaces the container's child with
        // the next page, so every lookup goes through child 0, and after the last tap child 0 must
        // be the result view.
        int[] answers = { R.id.iv_question_four, R.id.iv_question_one, R.id.iv_question_three,
                R.id.iv_question_one, R.id.iv_question_two, R.id.iv_question_four };
        for (int answer : answers) {
            container.getChildAt(0).findViewById(answer).performClick();
        }
        View result = container.getChildAt(0);
        assertTrue(result instanceof TestResultView);
        CircleResultImageView circle = (CircleResultImageView) result.findViewById(R.id.cv_result);
        // These six answers must give 18 and 12 on the result circle's two scores.
        assertEquals(18, circle.getZhaiScore());
        assertEquals(12, circle.getRanScore());

        result.findViewById(R.id.tv_enter_ciyuan).performClick();
        assertEquals(LycheeActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
    }

    /** A landscape photo taken for the avatar shows its middle in the circle, not the whole photo squeezed. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void landscapePhotoShowsItsMiddleInTheAvatar() throws Exception {
        // The returned id is not needed here, only the signed-in state.
        signInWithoutNickname("13600000004");
        final UserSettingAfterRegister setting = Robolectric.buildActivity(UserSettingAfterRegister.class).setup().get();
        // blue at both ends, red in the middle third
        Bitmap photo = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        // The 300 by 100 photo is blue with a red band from x 100 to 200, which is exactly its
        // centre square.
        photo.eraseColor(android.graphics.Color.BLUE);
        android.graphics.Paint red = new android.graphics.Paint();
        red.setColor(android.graphics.Color.RED);
        new android.graphics.Canvas(photo).drawRect(100, 0, 200, 100, red);
        // the start screen sets the storage paths; the camera writes the photo where the popup asked it to
        com.melrerex.util.SdcardUtils.getInstance().initStoragePath(setting);
        // initStoragePath must run first so that getPicPath names the directory the screen reads
        // output.png from.
        File output = new File(com.melrerex.erciyuan.ErCiYuanApp.getInstance().getPicPath() + "output.png");
        try (FileOutputStream out = new FileOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries request code 4000 and no data intent, so the screen has to load the
        // photo from output.png.
        shadowOf(setting).callOnActivityResult(4000, android.app.Activity.RESULT_OK, null);
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView)
                setting.findViewById(R.id.riv_avator)).getDrawable()).getBitmap();
        // Worked case: with a centre crop, the middle 100 by 100 square fills the avatar, so a
        // point an eighth across maps to x 112.5 of the photo, inside the red band. Squeezing the
        // whole 300-wide photo would map it to x 37.5, in the blue.
        assertEquals(android.graphics.Color.RED, shown.getPixel(shown.getWidth() / 8, shown.getHeight() / 2));
    }

    private static android.widget.TextView textIn(View v) {
        // Recurses through first children until it reaches a TextView.
        return v instanceof android.widget.TextView ? (android.widget.TextView) v : textIn(((ViewGroup) v).getChildAt(0));
    }

    /** The text of the last toast (the app's toasts show it in their own view). */
    static String toastText() {
        // Returns null when no toast has been shown, which keeps the polling in
        // nicknameTakenIsShown waiting instead of failing.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast whose view is a group is searched for its first non-empty text. Otherwise
        // Robolectric's recorded toast text is returned.
        if (toast.getView() instanceof ViewGroup) {
            return firstText((ViewGroup) toast.getView());
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Searches depth-first in child order and skips empty TextViews, so a blank label before the
     * message is not returned. It returns null when no text exists anywhere below.
     */
    private static String firstText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof android.widget.TextView && ((android.widget.TextView) child).getText().length() > 0) {
                return ((android.widget.TextView) child).getText().toString();
            }
            if (child instanceof ViewGroup) {
                String text = firstText((ViewGroup) child);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    @Test
    public void nicknameTakenIsShown() {
        // Another account already owns 占用, so saving that nickname must bring the 您的昵称已被注册 toast.
        // Polling gives the save request time to answer.
        api.server().store.createUser("86", "13600000009", "x", "占用");
        signInWithoutNickname("13600000002");
        final UserSettingAfterRegister setting = Robolectric.buildActivity(UserSettingAfterRegister.class).setup().get();
        ((EditText) setting.findViewById(R.id.et_nickname)).setText("占用");
        ((TitleBarView) setting.findViewById(R.id.title_bar_view)).getRightButton().performClick();
        Wait.until(() -> "您的昵称已被注册".equals(toastText()));
    }

    @Test
    public void backAfterEditingAsksToSave() {
        signInWithoutNickname("13600000003");
        final UserSettingAfterRegister setting = Robolectric.buildActivity(UserSettingAfterRegister.class).setup().get();
        ((EditText) setting.findViewById(R.id.et_nickname)).setText("新名字");
        // A full back press, down then up, after editing the nickname must show a confirm dialog
        // and leave the screen open.
        setting.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        setting.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!setting.isFinishing());
    }

}
