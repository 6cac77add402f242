/*
 * Sends one HTTP POST through HttpURLConnection and returns the response body as a string, or null
 * when the request fails or the status is not 200. The constructors store the URL and an optional
 * body entity, and they turn a map of form values into a UrlEncodedFormEntity. The token-and-type
 * constructors also record an Authorization value and a post type. execute sends the body with no
 * authorization. _execute also sets the Authorization header according to the post type, and when
 * the response JSON has a non-empty "body" field it returns that field decrypted instead.
 */
package com.ug.sdk.common.http.methods;

import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.http.entity.IHttpEntity;
import com.ug.sdk.common.http.entity.UrlEncodedFormEntity;
import com.ug.sdk.common.http.utils.HttpUtils;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.EncryptUtils;
import com.ug.sdk.common.utils.ResourceUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class HttpPost {
    private String url;
    /**
     * May stay null; then no body is written and the Content-Type falls back to form-urlencoded.
     */
    private IHttpEntity entity;

    private String token;
    /**
     * Read only by _execute to decide whether the token goes into Authorization; constructors
     * without a type leave it at 0.
     */
    private int postType;

    public HttpPost(String url) {
        this.url = url;
        this.entity = null;
    }

    public HttpPost(String url, IHttpEntity entity) {
        this.url = url;
        this.entity = entity;
    }

    public HttpPost(String refreshToken, int type, String url, IHttpEntity entity) {
        this.token = refreshToken;
        this.postType = type;

        this.url = url;
        this.entity = entity;
    }

    public HttpPost(String accessToken, int type, String url, Map<String, String> postValues) {
        this.token = accessToken;
        this.postType = type;

        this.url = url;
        if (postValues != null) {
            try {
                // If building the entity throws, the trace is printed and entity stays null, so
                // the request goes out with no body.
                this.entity = new UrlEncodedFormEntity(postValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public HttpPost(String url, Map<String, String> postValues) {
        this.url = url;
        if (postValues != null) {
            try {
                this.entity = new UrlEncodedFormEntity(postValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the parsed body only on status 200; any exception or other status yields null, and
     * the connection is disconnected in every case.
     */
    public String execute() {
        HttpURLConnection connection = null;
        String result = null;

        try {
            // The prefix check is case-sensitive, so only URLs starting with lowercase "https" get
            // the default SSL setup.
            if (url.startsWith("https")) {
                HttpUtils.appendDefaultSSLConfig();
            }

            URL requestUrl = new URL(url);
            connection = (HttpURLConnection) requestUrl.openConnection();
            // 设置可以发出
            connection.setDoInput(true);
            // Output must be enabled before getOutputStream can be used to write the body.
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            // Both the connect timeout and the read timeout are 10000 ms (10 s).
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            String contentType = (this.entity == null) ? "application/x-www-form-urlencoded" : this.entity.getContentType();
            connection.setRequestProperty("Content-Type", contentType);

            connection.setRequestProperty("Accept-Language", ResourceUtils.getCurrLanguage());

            Log.d("HttpPost", "post url:" + this.url + ";curr language:" + ResourceUtils.getCurrLanguage());
            if (this.entity != null) {
                Log.d("HttpPost", "post params:" + this.entity.toString());
                // The body has to be written before getInputStream, because reading the response
                // commits the request.
                this.entity.writeTo(connection.getOutputStream());
            }
            // Sending the request and reading the headers happen here; the status is checked only
            // afterwards.
            InputStream inputStream = connection.getInputStream();
            if (connection.getResponseCode() == 200) {
                result = HttpUtils.parseHttpResponse(inputStream);
            } else {
                Log.e("HttpPost", "post connection failed. code:" + connection.getResponseCode() + ";url:" + this.url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        Log.d("HttpPost", "http post result:" + result);

        return result;
    }

    /**
     * Same request flow as execute, plus the Authorization header chosen by postType and a
     * decoding step after the response.
     */
    public String _execute() {
        HttpURLConnection connection = null;
        String result = null;

        try {
            if (url.startsWith("https")) {
                HttpUtils.appendDefaultSSLConfig();
            }

            URL requestUrl = new URL(url);
            connection = (HttpURLConnection) requestUrl.openConnection();
            // 设置可以发出
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            String contentType = (this.entity == null) ? "application/x-www-form-urlencoded" : this.entity.getContentType();
            connection.setRequestProperty("Content-Type", contentType);

            connection.setRequestProperty("Accept-Language", ResourceUtils.getCurrLanguage());


            // 设置AccessToken
            switch (this.postType){
                // A null token still adds an Authorization header with an empty value; it does not
                // omit the header.
                case Constants.postType.withRefreshToken:
                    if(this.token != null) {
                        Log.d("UGSDK", String.format("设置RefreshToken：%s", maskToken(this.token)));
                        connection.addRequestProperty("Authorization", this.token);
                        Log.d("UGSDK", String.format("获取连接的RefreshToken：%s", maskToken(connection.getRequestProperty("Authorization"))));
                    }else {
                        connection.addRequestProperty("Authorization", "");
                        Log.d("UGSDK", String.format("获取连接的RefreshToken：%s", maskToken(connection.getRequestProperty("Authorization"))));
                    }

                    break;
                case Constants.postType.withAccessToken:
                    if(this.token != null) {
                        Log.d("UGSDK", String.format("设置当前接口访问的AccessToken：%s", maskToken(this.token)));
                        connection.addRequestProperty("Authorization", this.token);
                        Log.d("UGSDK", String.format("获取连接的AccessToken：%s", maskToken(connection.getRequestProperty("Authorization"))));
                    }else {
                        connection.addRequestProperty("Authorization", "");
                        Log.d("UGSDK", String.format("获取连接的AccessToken：%s", maskToken(connection.getRequestProperty("Authorization"))));
                    }
                    break;
                // Requests of this type carry no Authorization header at all.
                case Constants.postType.withNoToken:
                    //不设置
                    break;
                default:
                    break;
            }

            Log.d("HttpPost", "post url:" + this.url + ";curr language:" + ResourceUtils.getCurrLanguage());
            if (this.entity != null) {
                // The header value is read back from the connection and masked, so the real token
                // never reaches the log.
                Log.d("HttpPost", "accessToken: " + maskToken(connection.getRequestProperty("Authorization")) + "post params:" + this.entity.toString());
                this.entity.writeTo(connection.getOutputStream());
            }
            InputStream inputStream = connection.getInputStream();
            if (connection.getResponseCode() == 200) {
                result = HttpUtils.parseHttpResponse(inputStream);
            } else {
                Log.e("HttpPost", "post connection failed. code:" + connection.getResponseCode() + ";url:" + this.url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        Log.d("HttpPost", "http post result:" + result);
        try {
            // A null or non-JSON result makes this throw; the empty catch then returns the result
            // unchanged. For example, {"body":""} is also returned as is.
            JSONObject resultObj = new JSONObject(result);
            String encBody = resultObj.optString("body");
            if (encBody != null && !encBody.isEmpty()) {
                // Only a non-empty "body" string replaces the whole result, using decryptXOR with
                // the argument 2.
                result = EncryptUtils.decryptXOR(encBody, 2);
            }
        } catch (Exception e) {

        }

        return result;
    }

    // Hides token values in log output
    private static String maskToken(String token) {
        // Null or empty is returned unchanged so the log still shows that no token was set; any
        // other value, e.g. "abc", becomes "***".
        if (token == null || token.isEmpty()) {
            return token;
        }
        return "***";
    }

}
