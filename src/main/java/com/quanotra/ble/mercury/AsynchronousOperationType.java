package com.quanotra.ble.mercury;

/**
 * The band's long-running file operations, by the opcode that started them; an abort response
 * names the one it stopped.
 */
public enum AsynchronousOperationType {
    NONE((byte) 0),
    FILE_LIST_DOWNLOAD((byte) 41),
    FILE_DOWNLOAD((byte) 42),
    FILE_PUSH((byte) 43);

    private final byte value;

    AsynchronousOperationType(byte value) {
        this.value = value;
    }

    public static AsynchronousOperationType getByValue(byte value) {
        for (AsynchronousOperationType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NONE;
    }
}
