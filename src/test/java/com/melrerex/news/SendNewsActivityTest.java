package com.melrerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.im.PicturePreviewActivity;
import com.melrerex.model.LZTopic;
import com.melrerex.news.sendnews.RepostOrCreateNewsSuccessActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServerRule;
import apistub.Store;

/** Write a post with text in a topic; the server keeps it under the topic and the author. */
@RunWith(RobolectricTestRunner.class)
public class SendNewsActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Rule
    public org.junit.rules.TemporaryFolder dir = new org.junit.rules.TemporaryFolder();

    /** The preferences outlive a test, the server that issued a picture-store token does not: each test starts without one. */
    @org.junit.Before
    public void noPictureStoreToken() {
        AppSettings.saveQiNiuInfo("", "", 0);
    }

    @Test
    public void postInTopicIsStored() {
        Store st = api.server().store;
        Wait.deviceId();
        long me;
        long tid;
        synchronized (st) {
            me = st.createUser(null, "13800000007", "pw", "发帖人").get("id").getAsLong();
            JsonObject topic = new JsonObject();
            topic.addProperty("title", "漫展同好");
            topic.addProperty("manager_id", me);
            topic.add("core_members", new com.google.gson.JsonArray());
            tid = st.insert("topic", topic).get("id").getAsLong();
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        }
        LZTopic topic = new LZTopic();
        topic.setId(tid);
        topic.setTitle("漫展同好");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendNewsActivity.class).putExtra("topic", topic);
        SendNewsActivity activity = Robolectric.buildActivity(SendNewsActivity.class, intent).setup().get();

        // an empty post is refused on the device
        activity.findViewById(R.id.title_bar_view).findViewWithTag(2).performClick();
        assertEquals(activity.getString(R.string.no_content_tip), Wait.toastText());

        EditText content = (EditText) activity.findViewById(R.id.et_content);
        content.setText("周六一起去漫展");
        content.setSelection(content.length());
        // an emoticon from the composer's grid goes in at the cursor
        activity.findViewById(R.id.btn_emoticon).performClick();
        Wait.idleFor(100);
        android.widget.GridView grid = (android.widget.GridView) ((android.view.ViewGroup) activity.findViewById(R.id.vp_emotion)).getChildAt(0);
        grid.getChildAt(0).performClick();
        activity.findViewById(R.id.title_bar_view).findViewWithTag(2).performClick();
        Wait.until(activity::isFinishing); // the success screen starts once the server answers
        topicFollowAnswered();
        synchronized (st) {
            JsonObject post = st.newestFirst("post").get(0);
            assertEquals("周六一起去漫展lychee01", post.get("content").getAsString());
            assertEquals(tid, post.get("topic_id").getAsLong());
            assertEquals(me, post.get("user_id").getAsLong());
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RepostOrCreateNewsSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isCreateNews", false));
        // the success screen opens with its title bar and says what was sent
        RepostOrCreateNewsSuccessActivity done = Robolectric.buildActivity(RepostOrCreateNewsSuccessActivity.class, next).setup().get();
        assertEquals("帖子已成功发送", ((android.widget.TextView) done.findViewById(R.id.tv_intro)).getText().toString());
        done.findViewById(R.id.title_bar_view).findViewWithTag(2).performClick(); // 关闭
        assertTrue(done.isFinishing());
    }

    /**
     * With a picture: picked in the album screen (IMSelectPictureActivity opens this screen with the
     * topic, the first path as memoOrCommentPath and the list as multiPhotoPath), text typed, sent: the
     * picture goes to the picture store stand-in with a token the server issued, and the post carries its link.
     */
    @Test
    public void postWithPictureUploadsItAndCarriesItsLink() throws Exception {
        Store st = api.server().store;
        Wait.deviceId();
        long me;
        long tid;
        synchronized (st) {
            me = st.createUser(null, "13800000008", "pw", "晒图人").get("id").getAsLong();
            JsonObject topic = new JsonObject();
            topic.addProperty("title", "手办展示");
            topic.addProperty("manager_id", me);
            topic.add("core_members", new com.google.gson.JsonArray());
            tid = st.insert("topic", topic).get("id").getAsLong();
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        }
        // a small photo (under 1 KB: sent as it is, without recompressing)
        java.io.File photo = dir.newFile("IMG_0001.jpg");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        img.setRGB(2, 3, 0xff3366);
        javax.imageio.ImageIO.write(img, "jpg", photo);
        byte[] bytes = java.nio.file.Files.readAllBytes(photo.toPath());
        assertTrue(bytes.length < 1024);

        LZTopic topic = new LZTopic();
        topic.setId(tid);
        topic.setTitle("手办展示");
        java.util.ArrayList<String> picked = new java.util.ArrayList<String>();
        picked.add(photo.getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendNewsActivity.class)
                .putExtra("topic", topic)
                .putExtra("memoOrCommentPath", picked.get(0))
                .putStringArrayListExtra("multiPhotoPath", picked);
        SendNewsActivity activity = Robolectric.buildActivity(SendNewsActivity.class, intent).setup().get();

        // one more from the add tile's camera (4000: the edited output.png, saved as a tmp file of its own)
        javax.imageio.ImageIO.write(img, "png", new java.io.File(ErCiYuanApp.getInstance().getPicPath() + "output.png"));
        shadowOf(activity).callOnActivityResult(4000, android.app.Activity.RESULT_OK, new Intent());

        ((EditText) activity.findViewById(R.id.et_content)).setText("新入手的手办");
        activity.findViewById(R.id.title_bar_view).findViewWithTag(2).performClick();
        Wait.until(activity::isFinishing);
        topicFollowAnswered();
        String link;
        synchronized (st) {
            java.util.List<JsonObject> files = st.newestFirst("qiniu_file");
            assertEquals(2, files.size());
            JsonObject file = files.get(1);
            assertTrue(java.util.Arrays.equals(bytes, java.util.Base64.getDecoder().decode(file.get("data").getAsString())));
            assertEquals(me, file.get("user_id").getAsLong());
            link = "http://" + file.get("bucket").getAsString() + ".qiniudn.com/" + file.get("key").getAsString();

            JsonObject post = st.newestFirst("post").get(0);
            assertEquals("新入手的手办", post.get("content").getAsString());
            assertEquals(tid, post.get("topic_id").getAsLong());
            assertEquals(link, post.get("image_url").getAsString());
            assertEquals(2, post.getAsJsonArray("pic_urls").size());
            assertEquals(link, post.getAsJsonArray("pic_urls").get(0).getAsString());
            assertEquals("http://" + files.get(0).get("bucket").getAsString() + ".qiniudn.com/" + files.get(0).get("key").getAsString(),
                    post.getAsJsonArray("pic_urls").get(1).getAsString());
        }
        // the link is served by the server stand-in, so the picture shows where the post is read
        assertTrue(link.startsWith(api.server().baseUrl() + "/"));
        java.io.ByteArrayOutputStream served = new java.io.ByteArrayOutputStream();
        try (java.io.InputStream in = new java.net.URL(link).openStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                served.write(buf, 0, n);
            }
        }
        assertTrue(java.util.Arrays.equals(bytes, served.toByteArray()));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RepostOrCreateNewsSuccessActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The picture store refuses the upload (a token it no longer knows): the send stops with the dialog closed. */
    @Test
    public void pictureRefusedByTheStoreClosesTheDialog() throws Exception {
        Store st = api.server().store;
        Wait.deviceId();
        synchronized (st) {
            long me = st.createUser(null, "13800000009", "pw", "晒图人").get("id").getAsLong();
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        }
        AppSettings.saveQiNiuInfo("erciyuan", "qn-revoked", System.currentTimeMillis() / 1000 + 3600);
        java.io.File photo = dir.newFile("IMG_0001.jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        LZTopic topic = new LZTopic();
        topic.setId(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendNewsActivity.class).putExtra("topic", topic)
                .putExtra("memoOrCommentPath", photo.getAbsolutePath())
                .putStringArrayListExtra("multiPhotoPath", new java.util.ArrayList<String>(java.util.Collections.singletonList(photo.getAbsolutePath())));
        SendNewsActivity activity = Robolectric.buildActivity(SendNewsActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_content)).setText("新入手的手办");
        activity.findViewById(R.id.title_bar_view).findViewWithTag(2).performClick();
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Wait.until(() -> !progress.isShowing());
        assertTrue(!activity.isFinishing());
        synchronized (st) {
            assertTrue(st.newestFirst("post").isEmpty());
        }
    }

    /**
     * Two pictures uploaded, but the post is refused (its topic is gone): the user picks a topic that
     * exists and sends again. The pictures go up afresh, counted from the first, and the post carries each once.
     */
    @Test
    public void postRefusedThenSentAgainCarriesEachPictureOnce() throws Exception {
        SendNewsActivity activity = refusedPostWithTwoPictures("13800000010");
        shadowOf(activity).callOnActivityResult(0, android.app.Activity.RESULT_OK, new Intent().putExtra("topic", liveTopic));
        activity.findViewById(R.id.title_bar_view).findViewWithTag(2).performClick();
        Wait.until(activity::isFinishing);
        topicFollowAnswered();
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("正在上传第2张图片", ((android.widget.TextView) progress.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
        Store st = api.server().store;
        synchronized (st) {
            JsonObject post = st.newestFirst("post").get(0);
            assertEquals(liveTopic.getId(), post.get("topic_id").getAsLong());
            assertEquals(2, post.getAsJsonArray("pic_urls").size());
            assertNotEquals(post.getAsJsonArray("pic_urls").get(0), post.getAsJsonArray("pic_urls").get(1));
        }
    }

    /**
     * Two pictures uploaded, but the post is refused (its topic is gone): the user removes every picture in
     * the preview, picks a topic that exists and sends again. The post goes out without pictures.
     */
    @Test
    public void allPicturesRemovedInThePreviewSendsThePostWithoutThem() throws Exception {
        SendNewsActivity activity = refusedPostWithTwoPictures("13800000011");
        shadowOf(activity).callOnActivityResult(PicturePreviewActivity.PREVIEW_SELECT_PHOTO_REQUEST_TYPE, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("finalSelectPictures", new java.util.ArrayList<String>()));
        shadowOf(activity).callOnActivityResult(0, android.app.Activity.RESULT_OK, new Intent().putExtra("topic", liveTopic));
        activity.findViewById(R.id.title_bar_view).findViewWithTag(2).performClick();
        Wait.until(activity::isFinishing);
        topicFollowAnswered();
        Store st = api.server().store;
        synchronized (st) {
            JsonObject post = st.newestFirst("post").get(0);
            assertEquals("新入手的手办", post.get("content").getAsString());
            assertTrue(!post.has("pic_urls") && !post.has("image_url"));
        }
    }

    /** A sent post also follows its topic: that answer is let in before the test ends, so it reaches no later test. */
    private static void topicFollowAnswered() {
        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "reloadUsreInfo".equals(sent.getAction())));
    }

    private LZTopic liveTopic;

    /** Signed in, two pictures picked for a topic the server no longer has, text typed, sent: the pictures go up, the post is refused. */
    private SendNewsActivity refusedPostWithTwoPictures(String phone) throws Exception {
        Store st = api.server().store;
        Wait.deviceId();
        liveTopic = new LZTopic();
        synchronized (st) {
            long me = st.createUser(null, phone, "pw", "晒图人").get("id").getAsLong();
            JsonObject topic = new JsonObject();
            topic.addProperty("title", "手办展示");
            topic.addProperty("manager_id", me);
            topic.add("core_members", new com.google.gson.JsonArray());
            liveTopic.setId(st.insert("topic", topic).get("id").getAsLong());
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        }
        liveTopic.setTitle("手办展示");
        java.util.ArrayList<String> picked = new java.util.ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            java.io.File photo = dir.newFile("IMG_000" + i + ".jpg");
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
            img.setRGB(i, i, 0xff3366);
            javax.imageio.ImageIO.write(img, "jpg", photo);
            picked.add(photo.getAbsolutePath());
        }
        LZTopic gone = new LZTopic();
        gone.setId(liveTopic.getId() + 100);
        gone.setTitle("已解散的次元");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendNewsActivity.class).putExtra("topic", gone)
                .putExtra("memoOrCommentPath", picked.get(0)).putStringArrayListExtra("multiPhotoPath", picked);
        SendNewsActivity activity = Robolectric.buildActivity(SendNewsActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_content)).setText("新入手的手办");
        activity.findViewById(R.id.title_bar_view).findViewWithTag(2).performClick();
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Wait.until(() -> !progress.isShowing());
        synchronized (st) {
            assertEquals(2, st.newestFirst("qiniu_file").size());
            assertTrue(st.newestFirst("post").isEmpty());
        }
        return activity;
    }

    /** Two pictures added one after another from the add tile (the camera, 4000): each keeps its own file. */
    @Test
    public void picturesAddedOneAfterAnotherKeepTheirOwnFiles() throws Exception {
        java.io.File photo = dir.newFile("IMG_0001.jpg");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(img, "jpg", photo);
        java.util.ArrayList<String> picked = new java.util.ArrayList<String>();
        picked.add(photo.getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendNewsActivity.class).putExtra("topic", new LZTopic())
                .putExtra("memoOrCommentPath", picked.get(0)).putStringArrayListExtra("multiPhotoPath", picked);
        SendNewsActivity activity = Robolectric.buildActivity(SendNewsActivity.class, intent).setup().get();
        for (int i = 0; i < 2; i++) {
            javax.imageio.ImageIO.write(img, "png", new java.io.File(ErCiYuanApp.getInstance().getPicPath() + "output.png"));
            shadowOf(activity).callOnActivityResult(4000, android.app.Activity.RESULT_OK, new Intent());
            Wait.idleFor(1000);
        }

        activity.findViewById(R.id.iv_btn_photo).performClick(); // the pictures' preview
        java.util.List<String> pictures = shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("previewPictures");
        assertEquals(3, pictures.size());
        assertNotEquals(pictures.get(1), pictures.get(2));
    }
}
