package org.pelmetec.yakamoz.daemon;

/**
 * Interface to Igor USB RC-5 receiver.
 */
public class IgorUsb implements IR {

    /** Defines for return codes of <code>get_rc5_code</code> */
    private static final int NO_CODE = 1;
    /**
     * 0 and 1 are status values, so real RC5 codes 0 and 1 can never be returned.
     */
    private static final int DEVICE_NOT_PRESENT = 0;

    static {
        System.loadLibrary("IgorUsb");
    }

    /**
     * Reads the RC5 command from the internal buffer.
     * 
     * @return Device not present messages, no code messages or RC5 command.
     */
    private native int get_rc5_code();

    /**
     * Get RC5 code from the IR device.
     * @return The RC5 code.
     * @throws CodeException If no code is available yet.
     * @throws DisconnectedException If device is disconnected. 
     */
    public int getRc5Code() throws CodeException, DisconnectedException {

        int code;

        code = get_rc5_code();

        switch (code) {
            case DEVICE_NOT_PRESENT:
                throw new DisconnectedException();
            case NO_CODE:
                throw new CodeException();
        }

        // Any value other than the two status codes is passed on as a code.
        return code;
    }
}
