/*
 * Plain holder for the image URI, text and video address of a share.
 */
package com.ug.sdk.data;

public class UGShareObject {
    /**
     * 分享图片Uri 分享图片用Uri
     */
    public String imageUri;

    /**
     * 分享文本
     */
    public String text;

    /**
     * 分享视频的地址
     */
    public String videoUrl;
}
