/* Stand-in for the Parrot ARSDK (com.parrot.arsdk.arcontroller.ARCONTROLLER_STREAM_CODEC_TYPE_ENUM):
   the kind of video stream a device sends. */
package com.parrot.arsdk.arcontroller;

public enum ARCONTROLLER_STREAM_CODEC_TYPE_ENUM {
    ARCONTROLLER_STREAM_CODEC_TYPE_H264,
    ARCONTROLLER_STREAM_CODEC_TYPE_MJPEG
}
