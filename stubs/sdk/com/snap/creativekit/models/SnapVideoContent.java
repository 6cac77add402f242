// Stand-in for Snap Creative Kit (com.snap.creativekit.models.SnapVideoContent): a video to send.
package com.snap.creativekit.models;

import com.snap.creativekit.media.SnapVideoFile;

public class SnapVideoContent extends SnapContent {
    public SnapVideoContent(SnapVideoFile videoFile) {
        super(videoFile.getFile(), "video/*");
    }
}
