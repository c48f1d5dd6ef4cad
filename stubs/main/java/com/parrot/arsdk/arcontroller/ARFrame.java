/* Stand-in for the Parrot ARSDK (com.parrot.arsdk.arcontroller.ARFrame): one video frame from the
   device (a JPEG image for the PowerUp). */
package com.parrot.arsdk.arcontroller;

public class ARFrame {

    private final byte[] data;

    public ARFrame(byte[] data) {
        this.data = data;
    }

    public byte[] getByteData() {
        return data;
    }
}
