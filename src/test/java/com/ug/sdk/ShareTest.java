/*
 * Tests UGUnityActivity.share(way, type, json) across ways 1 to 7, with type 2 for a picture and 4
 * for a video. For the intent-based targets, the test inspects the activity the SDK starts for
 * result and then answers it with receiveResult. Facebook is checked through ShareDialog's request
 * code, and Snapchat through the contents SnapCreativeKitApi records. Helpers install target
 * packages in the application's package manager and write small PNG files into the app's files
 * directory. They also replay the media-permission dialog, as in PermissionTest. Every share must
 * yield exactly one OnShareResult, so each check counts the results before it and compares the
 * count after.
 */
package com.ug.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.snap.creativekit.api.SnapCreativeKitApi;
import com.snap.creativekit.models.SnapContent;
import com.ug.sdk.bridge.unity.UGUnityActivity;
import com.ug.sdk.core.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Share (J29) to the seven targets, and the rules it rests on: request codes, -3, -5, the media permission. */
public class ShareTest extends SdkTestBase {

    /**
     * The tests pair these packages with way numbers: 1 Facebook, 2 Twitter, 3 Instagram, 4 Line,
     * 5 WhatsApp, 6 Snapchat, 7 TikTok.
     */
    private static final String TWITTER = "com.twitter.android", INSTAGRAM = "com.instagram.android",
            LINE = "jp.naver.line.android", WHATSAPP = "com.whatsapp", TIKTOK = "com.zhiliaoapp.musically",
            FACEBOOK = "com.facebook.katana", SNAPCHAT = "com.snapchat.android";

    @Test
    public void intentSharesStartTheAppAndItsResultReachesTheGame() throws Exception {
        UGUnityActivity game = startGame();
        // With both media permissions held up front, no declaration dialog interrupts the shares
        // in the loop.
        grantMedia();
        File picture = media(game, "picture.png");
        // Both files hold the same small PNG; only their names tell them apart in the asserted
        // stream URI.
        File video = media(game, "video.mp4");
        // way, package, type (2 picture, 4 video), the request code UGShareManager routes back to that way
        Object[][] targets = {{2, TWITTER, 2, 1001}, {3, INSTAGRAM, 2, 1002}, {4, LINE, 2, 1005},
                {5, WHATSAPP, 2, 1006}, {5, WHATSAPP, 4, 1006}, {7, TIKTOK, 2, 1008}, {7, TIKTOK, 4, 1008}};
        // Example: {5, WHATSAPP, 4, 1006} expects request code 1006, package com.whatsapp and a
        // stream ending in video.mp4.
        for (Object[] t : targets) {
            String pkg = (String) t[1];
            int type = (int) t[2];
            // Without the install the SDK answers -3 and starts nothing, as
            // appNotInstalledGivesOnlyMinus3 shows.
            install(pkg);
            int seen = count("OnShareResult");
            game.share((int) t[0], type, json(picture, video));

            ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
            assertNotNull(pkg, started);
            assertEquals(pkg, t[3], started.requestCode);
            assertEquals(Intent.ACTION_SEND, started.intent.getAction());
            assertEquals(pkg, started.intent.getPackage());
            Uri stream = started.intent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(pkg, (type == 4 ? video : picture).getName(), stream.getLastPathSegment());
            // While the target app is open no result has been sent; the result comes only from the
            // activity result below.
            assertEquals(pkg, seen, count("OnShareResult"));

            // The result goes back under the started request code, which is how the SDK matches it
            // to this way before sending code 0.
            shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);
            assertEquals(pkg, 0, awaitGameMessage("OnShareResult", seen).getInt("code"));
            assertEquals(pkg, seen + 1, count("OnShareResult"));
        }
    }

    @Test
    public void facebookAndSnapchatShareThroughTheirSdks() throws Exception {
        UGUnityActivity game = startGame();
        grantMedia();
        File picture = media(game, "picture.png");
        File video = media(game, "video.mp4");

        install(FACEBOOK);
        game.share(1, 2, json(picture, video));
        ShadowActivity.IntentForResult dialog = shadowOf(game).getNextStartedActivityForResult();
        // Facebook runs through its own dialog under ShareDialog.SHARE_REQUEST_CODE rather than a
        // code from the table above.
        assertEquals(ShareDialog.SHARE_REQUEST_CODE, dialog.requestCode);
        assertEquals(FACEBOOK, dialog.intent.getPackage());
        assertEquals(0, count("OnShareResult"));
        // The result data carries a post_id, as a completed Facebook post returns.
        shadowOf(game).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        assertEquals(0, awaitGameMessage("OnShareResult", 0).getInt("code"));

        install(SNAPCHAT);
        // Snapchat starts no activity here; both contents show up in sentContents in call order,
        // so the last two entries are the picture and then the video.
        game.share(6, 2, json(picture, video));
        game.share(6, 4, json(picture, video));
        List<SnapContent> sent = SnapCreativeKitApi.sentContents();
        assertEquals(picture, sent.get(sent.size() - 2).getFile());
        assertEquals(video, sent.get(sent.size() - 1).getFile());
        assertEquals("video/*", sent.get(sent.size() - 1).getMimeType());
        // Three results in all: one from Facebook and two from Snapchat; awaiting past two returns
        // the last one.
        waitUntil("snapchat results", () -> count("OnShareResult") >= 3);
        assertEquals(0, awaitGameMessage("OnShareResult", 2).getInt("code"));
    }

    @Test
    public void appNotInstalledGivesOnlyMinus3() throws Exception {
        UGUnityActivity game = startGame();
        // No package is installed and no media permission is granted. The missing dialog and
        // activity therefore show that the install check answers before any permission step.
        File picture = media(game, "picture.png");
        // Way 6 is included here, so Snapchat is held to the same not-installed rule as the
        // others.
        for (int way = 1; way <= 7; way++) {
            int seen = count("OnShareResult");
            game.share(way, 2, json(picture, picture));
            assertEquals(-3, awaitGameMessage("OnShareResult", seen).getInt("code"));
            assertEquals("way " + way, seen + 1, count("OnShareResult"));
            assertNull("way " + way, dialog(game, "permissionDeclareDialog"));
            assertNull("way " + way, shadowOf(game).getNextStartedActivity());
        }
    }

    @Test
    public void missingFileGivesOnlyMinus5() throws Exception {
        UGUnityActivity game = startGame();
        grantMedia();
        // The file is never written, so only its absence is under test.
        File missing = new File(game.getFilesDir(), "missing.png");
        // Each target is installed, so the -5 comes from the missing file and not from the install
        // check.
        Object[][] targets = {{1, FACEBOOK, 2}, {2, TWITTER, 2}, {3, INSTAGRAM, 2}, {4, LINE, 2}, {5, WHATSAPP, 2},
                {7, TIKTOK, 2}};
        for (Object[] t : targets) {
            install((String) t[1]);
            int seen = count("OnShareResult");
            game.share((int) t[0], (int) t[2], json(missing, missing));
            assertEquals(-5, awaitGameMessage("OnShareResult", seen).getInt("code"));
            assertEquals(t[1] + " " + t[2], seen + 1, count("OnShareResult"));
            // A missing file must stop the share before any activity starts.
            assertNull(shadowOf(game).getNextStartedActivity());
        }
    }

    /** Android 13+: a video asks READ_MEDIA_VIDEO with 8001, a picture READ_MEDIA_IMAGES with 1005. */
    @Test
    public void mediaPermissionIsAskedAndItsGrantResumesTheShare() throws Exception {
        UGUnityActivity game = startGame();
        // No grantMedia here, so each share has to ask for its media permission.
        install(WHATSAPP);
        File picture = media(game, "picture.png");
        File video = media(game, "video.mp4");

        game.share(5, 4, json(picture, video));
        // The video share asks READ_MEDIA_VIDEO under 8001, behind a declaration dialog titled
        // ug_10716.
        confirmDeclaration(game, R.string.ug_10716, Manifest.permission.READ_MEDIA_VIDEO, 8001);
        answer(game, 8001, Manifest.permission.READ_MEDIA_VIDEO, true);
        // After the grant, the share resumes by itself with the saved arguments; there is no
        // second share call.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(WHATSAPP, started.intent.getPackage());
        assertEquals(video.getName(), ((Uri) started.intent.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(0, awaitGameMessage("OnShareResult", 0).getInt("code"));

        // a first denial reports -4 and asks once more; granting then shares the saved picture
        game.share(5, 2, json(picture, video));
        // The picture share asks READ_MEDIA_IMAGES under 1005, behind a dialog titled ug_10714.
        confirmDeclaration(game, R.string.ug_10714, Manifest.permission.READ_MEDIA_IMAGES, 1005);
        answer(game, 1005, Manifest.permission.READ_MEDIA_IMAGES, false);
        // One result was already seen, from the video share, so this waits for the second.
        assertEquals(-4, awaitGameMessage("OnShareResult", 1).getInt("code"));
        // The dialog returns after the first denial, as in PermissionTest.
        confirmDeclaration(game, R.string.ug_10714, Manifest.permission.READ_MEDIA_IMAGES, 1005);
        answer(game, 1005, Manifest.permission.READ_MEDIA_IMAGES, true);
        started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(WHATSAPP, started.intent.getPackage());
        assertEquals(picture.getName(), ((Uri) started.intent.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);
        // Two results were seen before this one: 0 from the video and -4 from the denial.
        assertEquals(0, awaitGameMessage("OnShareResult", 2).getInt("code"));
    }

    /**
     * Waits for the declaration dialog, checks its title against a string resource and taps
     * confirm. It then asserts that exactly one permission was requested under the expected code.
     */
    private static void confirmDeclaration(UGUnityActivity game, int title, String permission, int requestCode) {
        waitUntil("declaration dialog", () -> dialog(game, "permissionDeclareDialog") != null);
        DialogFragment d = dialog(game, "permissionDeclareDialog");
        assertEquals(game.getString(title),
                ((TextView) view(d, R.id.ug_permission_declare_title)).getText().toString());
        click(view(d, R.id.button_confirm));
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, asked.requestedPermissions);
        assertEquals(requestCode, asked.requestCode);
    }

    /**
     * Works like PermissionTest's answer but takes the request code, since media requests use 8001
     * or 1005.
     */
    private static void answer(UGUnityActivity game, int requestCode, String permission, boolean grant) {
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        game.onRequestPermissionsResult(requestCode, new String[]{permission},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void grantMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
    }

    /**
     * Registers the package in the application's package manager, so the SDK's installed check
     * finds it. applicationInfo carries the same package name.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Writes a 4x4 PNG into the app's files directory and returns the file whose path json()
     * places in the request.
     */
    private static File media(Activity game, String name) throws Exception {
        File file = new File(game.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Carries both paths every time; the type argument alone picks which one is shared, as the
     * stream-name assertions check.
     */
    private static String json(File picture, File video) throws Exception {
        return new JSONObject().put("title", "My score").put("imgPath", picture.getPath())
                .put("videoUrl", video.getPath()).toString();
    }
}
