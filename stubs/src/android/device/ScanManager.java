/*
 * Stand-in for the barcode scanner device's API, a device that isn't here. It keeps the scanner's
 * state only. In output mode 0 the device sends each scan as the broadcast "urovo.rcv.message" with
 * extras "barocode" (byte[]) and "length" (int); a test or user sends it as the device would.
 */
package android.device;

public class ScanManager {
    private boolean open;
    private int outputMode;
    private boolean decoding;

    public boolean openScanner() {
        open = true;
        return true;
    }

    public boolean switchOutputMode(int mode) {
        outputMode = mode;
        return open;
    }

    public boolean startDecode() {
        decoding = open;
        return decoding;
    }

    public boolean closeScanner() {
        open = false;
        decoding = false;
        return true;
    }

    public boolean stopDecode() {
        decoding = false;
        return true;
    }
}
