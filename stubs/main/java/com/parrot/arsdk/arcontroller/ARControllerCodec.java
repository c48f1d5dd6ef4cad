/* Stand-in for the Parrot ARSDK (com.parrot.arsdk.arcontroller.ARControllerCodec): the codec of the
   video stream, given to ARDeviceControllerStreamListener.configureDecoder. */
package com.parrot.arsdk.arcontroller;

public class ARControllerCodec {

    private final ARCONTROLLER_STREAM_CODEC_TYPE_ENUM type;

    public ARControllerCodec(ARCONTROLLER_STREAM_CODEC_TYPE_ENUM type) {
        this.type = type;
    }

    public ARCONTROLLER_STREAM_CODEC_TYPE_ENUM getType() {
        return type;
    }

    @Override
    public String toString() {
        return "ARControllerCodec{" + type + "}";
    }
}
