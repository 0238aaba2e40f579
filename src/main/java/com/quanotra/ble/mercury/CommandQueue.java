package com.quanotra.ble.mercury;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Commands waiting to be written to the band, one at a time: taking a command locks the queue
 * until the write has completed (lock(false) from onCharacteristicWrite).
 */
public class CommandQueue {
    private final Queue<OperationCommand> mCommands = new ConcurrentLinkedQueue<>();
    private boolean mIsLocked = false;

    /**
     * Returns false, adding nothing, when the same command is already waiting.
     */
    public synchronized boolean add(UUID service, UUID characteristic, byte[] values) {
        for (OperationCommand command : mCommands) {
            if (command.equals(service, characteristic, values)) {
                return false;
            }
        }
        return mCommands.offer(new OperationCommand(service, characteristic, values));
    }

    public synchronized void clear() {
        mCommands.clear();
        mIsLocked = false;
    }

    public synchronized void lock(boolean isLocked) {
        mIsLocked = isLocked;
    }

    /**
     * The next command to write, locking the queue, or null while locked or empty.
     */
    synchronized OperationCommand take() {
        if (mIsLocked) {
            return null;
        }
        OperationCommand command = mCommands.poll();
        if (command != null) {
            mIsLocked = true;
        }
        return command;
    }
}
