package com.quanotra.callback;

/**
 * Reports the outcome of any setting command.
 */
public interface QuanotraSetInfoCallback {
    /**
     * Invoked when a setting command has been answered.
     *
     * @param error the command error state.
     */
    public void didReceiveSetInfoFeedback(Error error);
}
