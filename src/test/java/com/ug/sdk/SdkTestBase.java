package com.ug.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.PlayStoreStandIn;
import com.ug.sdk.bridge.unity.UGUnityActivity;
import com.ug.sdk.common.http.HttpClient;
import com.ug.sdk.core.R;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.ui.dialog.BindingDialog;
import com.ug.server.PublisherServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared frame of the tests: one publisher-server stand-in per JVM on the port ug.server.url names,
 * the SDK's process-wide singletons cleared after each test (Robolectric keeps static state between
 * the tests of a sandbox), and waits that idle the main looper while the HTTP threads answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static PublisherServer server;

    private static final String[] SINGLETONS = {
            "com.ug.sdk.service.SDKManager", "com.ug.sdk.UGPlatform", "com.ug.sdk.app.GlobalConfig",
            "com.ug.sdk.service.login.UGLoginManager", "com.ug.sdk.service.binding.UGBindingManager",
            "com.ug.sdk.service.pay.UGPayManager", "com.ug.sdk.service.share.UGShareManager",
            "com.ug.sdk.plugin.analytics.UGAnalytics", "com.ug.sdk.plugin.UGPlugins",
            "com.ug.sdk.channel.ChannelController", "com.ug.sdk.store.UserStore",
            "com.ug.sdk.store.EmailAccountStore", "com.ug.sdk.service.attribution.adjust.AdjustSDK",
            "com.ug.sdk.service.permission.UGPermissionManager", "com.ug.firebase.UGFirebaseManager",
            "com.ug.firebase.message.UGFirebaseMessage", "com.ug.firebase.analytics.UGFirebaseAnalytics",
            "com.ug.sdk.common.http.HttpClient", "com.ug.sdk.service.certification.RealNameManager",
            "com.ug.sdk.service.delete.DeleteAccount", "com.ug.sdk.service.evaluate.EvaluateManager",
            "com.ug.sdk.service.resetpwd.LmdAccountResetPWDManager",
    };

    @Before
    public void startServer() {
        synchronized (SdkTestBase.class) {
            if (server == null) {
                server = new PublisherServer(PublisherServer.DEFAULT_PORT);
                server.start();
            }
        }
        server.setReachable(true);
        UnityPlayer.clearMessages();
        PlayStoreStandIn.reset();
    }

    /** Runs before the next test's Application is created, so that it starts as a new process. */
    @After
    public void resetProcessState() throws Exception {
        // Stops the finished test's request threads, so that no late answer reaches the next test.
        HttpClient.getInstance().destroy();
        for (String name : SINGLETONS) {
            Field f = Class.forName(name).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        SDKManager.dialogFragmentStack.clear();
        SDKManager.getInstance().SetBinding(true);
        BindingDialog._bindDialogOpen = false;
        BindingDialog._changeAccountDialogOpen = false;
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the game has more than alreadySeen messages under this method name; returns the last one's JSON. */
    protected static JSONObject awaitGameMessage(String method, int alreadySeen) throws Exception {
        waitUntil(method, () -> count(method) > alreadySeen);
        List<UnityPlayer.Message> all = UnityPlayer.sentMessages();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).method.equals(method)) {
                return new JSONObject(all.get(i).message);
            }
        }
        throw new AssertionError(method);
    }

    protected static int count(String method) {
        int n = 0;
        for (UnityPlayer.Message m : UnityPlayer.sentMessages()) {
            if (m.method.equals(method)) {
                n++;
            }
        }
        return n;
    }

    /** The game's activity, created directly (without DiyActivity's language and agreement steps); waits for its init. */
    protected static UGUnityActivity startGame() throws Exception {
        ActivityController<UGUnityActivity> controller = Robolectric.buildActivity(UGUnityActivity.class);
        UGUnityActivity activity = controller.setup().get();
        awaitGameMessage("OnInitResult", 0);
        return activity;
    }

    /** Logs the game in as the device's visitor through the login dialog; returns OnLoginResult. */
    protected static JSONObject loginAsVisitor(UGUnityActivity game) throws Exception {
        int seen = count("OnLoginResult");
        game.login();
        waitUntil("login dialog", () -> dialog(game, "ChangeAccountDialog") != null);
        click(view(dialog(game, "ChangeAccountDialog"), R.id.ug_change_visitor));
        return awaitGameMessage("OnLoginResult", seen);
    }

    /** The SDK dialog fragment with this tag while it is added, else null (a closed one the manager still finds is left out). */
    protected static DialogFragment dialog(Activity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment d = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return d != null && d.isAdded() ? d : null;
    }

    /** Installs the Facebook app, which the SDK looks for before a Facebook sign-in. */
    protected static void installFacebookApp(Activity activity) {
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        facebookApp.applicationInfo = new ApplicationInfo();
        facebookApp.applicationInfo.packageName = facebookApp.packageName;
        shadowOf(activity.getPackageManager()).installPackage(facebookApp);
    }

    protected static View view(DialogFragment dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    protected static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
