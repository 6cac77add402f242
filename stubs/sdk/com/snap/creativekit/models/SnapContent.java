// Stand-in for Snap Creative Kit (com.snap.creativekit.models.SnapContent): base of the contents sent to
// Snapchat: one media file and its MIME type.
package com.snap.creativekit.models;

import java.io.File;

public abstract class SnapContent {
    private final File file;
    private final String mimeType;

    SnapContent(File file, String mimeType) {
        this.file = file;
        this.mimeType = mimeType;
    }

    public File getFile() {
        return file;
    }

    public String getMimeType() {
        return mimeType;
    }
}
