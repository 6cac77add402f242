package com.ug.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ug.sdk.bridge.unity.DiyActivity;
import com.ug.sdk.bridge.unity.UGUnityActivity;
import com.ug.sdk.core.R;
import com.ug.sdk.ui.dialog.Protocol.ProtocolDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app as Android and the Unity game would. The publisher-server stand-in is up
 * (SdkTestBase), the launcher activity starts from the manifest's launcher intent, the player accepts
 * the agreement, the game's activity is created and inits against the server, and then the game does
 * its part: it calls login() and the player picks the visitor login. Every message the game receives
 * is printed as "UnitySendMessage ...". Run it with the README's start command.
 */
public class StartExample extends SdkTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("[start] launching " + launcher.getComponent().getClassName());
        DiyActivity launch = Robolectric.buildActivity(DiyActivity.class, launcher).setup().get();

        waitUntil("the agreement dialog", () -> dialog(launch, "ProtocolDialog") instanceof ProtocolDialog);
        System.out.println("[start] the player accepts the agreement");
        click(view(dialog(launch, "ProtocolDialog"), R.id.ug_protocol_ok));

        Intent next = shadowOf(launch).getNextStartedActivity();
        System.out.println("[start] starting " + next.getComponent().getClassName());
        UGUnityActivity game = Robolectric.buildActivity(UGUnityActivity.class, next).setup().get();
        awaitGameMessage("OnInitResult", 0);

        System.out.println("[start] the game calls login()");
        game.login();
        waitUntil("the login dialog", () -> dialog(game, "ChangeAccountDialog") != null);
        System.out.println("[start] the login dialog shows; the player picks the visitor login");
        click(view(dialog(game, "ChangeAccountDialog"), R.id.ug_change_visitor));
        awaitGameMessage("OnLoginResult", 0);
        System.out.println("[start] done");
    }
}
