/*
 * Checks the rules each request rests on: the value codec in HttpClient and EncryptUtils, the
 * Base64 decode used for JWT payloads, the parameter signature, and that the running server
 * accepts a correctly signed request and refuses one signed with another key.
 */
package com.ug.sdk;

import static org.junit.Assert.assertEquals;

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

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The rules every request rests on: the value codec, the signature, and the server's check of both. */
public class WireTest extends SdkTestBase {

    @Test
    public void valuesAreXoredWithTwoThenBase64AndJwtPayloadsDecode() {
        // secret and decryptXOR with the same number are inverses; the round trip with non-ASCII
        // and "+/=&?%" characters shows text survives intact.
        assertEquals("Yw==", HttpClient.secret("a", 2));
        assertEquals("a", EncryptUtils.decryptXOR("Yw==", 2));
        String text = "台灣 ü +/= &?%";
        assertEquals(text, EncryptUtils.decryptXOR(HttpClient.secret(text, 2), 2));
        // A JWT segment is Base64url without padding.
        assertEquals("{\"exp\":1700000000,\"u\":\"?>\"}", Base64.decode("eyJleHAiOjE3MDAwMDAwMDAsInUiOiI_PiJ9"));
    }

    @Test
    public void signIsTheMd5OfTheSortedNonEmptyValuesAndTheKey() throws Exception {
        // The "sign" entry and the empty value "e" are left out of the string, the rest are sorted
        // by key, and "key=K" is appended last.
        Map<String, String> params = new HashMap<>(Map.of("b", "2", "a", "1", "e", "", "sign", "x"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest("a=1&b=2&key=K".getBytes(StandardCharsets.UTF_8));
        // %032x renders the digest as 32 lower-case hex digits and keeps leading zeros.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), SignUtils.sign(params, "K"));
    }

    @Test
    public void serverAcceptsASignedRequestAndRefusesAWrongKey() throws Exception {
        UGUnityActivity game = startGame();
        assertEquals(0, multilingual(game));
        // Replaces the init params with a wrong key, so the next request is signed with it and the
        // server answers code 1.
        GlobalConfig.getInstance().setInitParams(new UGInitParams("10001", "not-the-app-key", 2));
        assertEquals(1, multilingual(game));
    }

    private static int multilingual(UGUnityActivity game) {
        // -1 means no reply yet; success is stored as 0 and a failure as its code.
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
