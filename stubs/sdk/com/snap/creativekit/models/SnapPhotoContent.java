// Stand-in for Snap Creative Kit (com.snap.creativekit.models.SnapPhotoContent): a photo to send.
package com.snap.creativekit.models;

import com.snap.creativekit.media.SnapPhotoFile;

public class SnapPhotoContent extends SnapContent {
    public SnapPhotoContent(SnapPhotoFile photoFile) {
        super(photoFile.getFile(), "image/*");
    }
}
