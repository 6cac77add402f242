package com.ug.sdk;

import static org.junit.Assert.assertEquals;

import com.ug.sdk.bridge.unity.UGUnityActivity;

import org.junit.Test;

/** Job: the channel flags the game asks for, read from the asset JSON of the configured channel. */
public class ChannelTest extends SdkTestBase {

    @Test
    public void flagsAnswerFromTheChannelsAssets() throws Exception {
        UGUnityActivity game = startGame();
        assertEquals("1001", game.getChannelId());
        assertEquals("true", game.apiAvailable("login"));
        assertEquals("false", game.apiAvailable("protocol"));
        assertEquals("false", game.apiAvailable("noSuchApi"));
        assertEquals("true", game.pluginAvailable("firebase"));
        assertEquals("false", game.pluginAvailable("noSuchPlugin"));
    }
}
