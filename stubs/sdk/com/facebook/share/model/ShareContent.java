// Stand-in for the Facebook SDK's com.facebook.share.model.ShareContent: base type of what ShareDialog shows.
package com.facebook.share.model;

public abstract class ShareContent {
    ShareContent() {
    }
}
