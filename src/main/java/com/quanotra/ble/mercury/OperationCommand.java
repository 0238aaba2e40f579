package com.quanotra.ble.mercury;

import java.util.Arrays;
import java.util.UUID;

public class OperationCommand {
    UUID service;
    UUID characteristic;
    byte[] values;
    public byte opCode;

    /**
     * The three-argument constructor passes null, so callback can be absent.
     */
    public interface TimeoutCallback
    {
        /**
         * 逾時則喚起Callback
         */
        void onTimeout();
    }

    TimeoutCallback callback;

    /**
     * Operation Command
     *
     * @param service 連結的 service id
     * @param characteristic 連結的 characteristic id
     * @param values 數值
     */
    public OperationCommand(UUID service, UUID characteristic, byte[] values)
    {
        this(service, characteristic, values, null);
    }

    /**
     * Operation Command
     *
     * @param service 連結的 service id
     * @param characteristic 連結的 characteristic id
     * @param values 數值
     * @param tcb 逾時Callback
     */
    public OperationCommand(UUID service, UUID characteristic, byte[] values, TimeoutCallback tcb)
    {
        this.service = service;
        this.characteristic = characteristic;
        this.values = values;
        this.callback = tcb;
        // Precondition: values must hold at least one byte. The opcode is always taken from its
        // first byte.
        opCode = values[0];
    }

    /**
     * for search UUID & values
     *
     * @param srv service id
     * @param chc characteristic id
     * @param values data
     * @return true if service, characteristic and values all match
     */
    public boolean equals(UUID srv, UUID chc, byte[] values)
    {
        // This overload compares array contents, not references. It is not Object.equals, so
        // hash-based collections and list lookups will not call it.
        return service.equals(srv) &&
               characteristic.equals(chc) &&
               Arrays.equals(this.values, values);
    }
}
