package com.ug.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.bridge.unity.UGUnityActivity;
import com.ug.sdk.common.http.HttpClient;
import com.ug.sdk.common.utils.Base64;
import com.ug.sdk.common.utils.EncryptUtils;
import com.ug.sdk.common.utils.SignUtils;
import com.ug.sdk.data.UGInitParams;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/** The rules every request rests on: the value codec, the signature, and the server's check of both. */
public class WireTest extends SdkTestBase {

    @Test
    public void valuesRoundTripThroughTheXorCodecAndJwtPayloadsDecode() {
        for (String s : new String[]{"", "plain", "台灣 ü +/= &?%", "{\"exp\":1}"}) {
            assertEquals(s, EncryptUtils.decryptXOR(HttpClient.secret(s, 2), 2));
        }
        // A JWT segment is Base64url without padding.
        assertEquals("{\"exp\":1700000000,\"u\":\"?>\"}", Base64.decode("eyJleHAiOjE3MDAwMDAwMDAsInUiOiI_PiJ9"));
    }

    @Test
    public void signCoversEveryValueAndTheKeyButNotTheOrder() {
        Map<String, String> a = new HashMap<>(Map.of("appID", "10001", "timestamp", "1700000000", "x", "1"));
        String sign = SignUtils.sign(a, "k");
        assertEquals(sign, SignUtils.sign(new TreeMap<>(a), "k"));
        assertNotEquals(sign, SignUtils.sign(a, "other"));
        a.put("x", "2");
        assertNotEquals(sign, SignUtils.sign(a, "k"));
    }

    @Test
    public void serverAcceptsASignedRequestAndRefusesAWrongKey() throws Exception {
        UGUnityActivity game = startGame();
        assertEquals(0, multilingual(game));
        GlobalConfig.getInstance().setInitParams(new UGInitParams("10001", "not-the-app-key", 2));
        assertEquals(1, multilingual(game));
    }

    private static int multilingual(UGUnityActivity game) {
        AtomicInteger code = new AtomicInteger(-1);
        UserApi.getMultilingual(game, new IApiListener<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                code.set(0);
            }

            @Override
            public void onFailed(int c, String msg) {
                code.set(c);
            }
        });
        waitUntil("reply", () -> code.get() != -1);
        return code.get();
    }
}
