// Stand-in for Snap Creative Kit (com.snap.creativekit.media.SnapPhotoFile): a photo file accepted by
// SnapMediaFactory.
package com.snap.creativekit.media;

import java.io.File;

public class SnapPhotoFile {
    private final File file;

    SnapPhotoFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
