// Stand-in for Snap Creative Kit (com.snap.creativekit.media.SnapVideoFile): a video file accepted by
// SnapMediaFactory.
package com.snap.creativekit.media;

import java.io.File;

public class SnapVideoFile {
    private final File file;

    SnapVideoFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
