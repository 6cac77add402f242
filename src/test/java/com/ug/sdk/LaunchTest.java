package com.ug.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ug.sdk.bridge.unity.DiyActivity;
import com.ug.sdk.bridge.unity.UGUnityActivity;
import com.ug.sdk.core.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends SdkTestBase {

    @Test
    public void launchShowsAgreementThenStartsTheGame() throws Exception {
        DiyActivity diy = Robolectric.buildActivity(DiyActivity.class).setup().get();
        waitUntil("agreement dialog", () -> dialog(diy, "ProtocolDialog") != null);
        click(view(dialog(diy, "ProtocolDialog"), R.id.ug_protocol_ok));
        Intent next = shadowOf(diy).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(UGUnityActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void initReachesTheGame() throws Exception {
        startGame();
        JSONObject init = awaitGameMessage("OnInitResult", 0);
        assertEquals(0, init.getInt("code"));
    }
}
