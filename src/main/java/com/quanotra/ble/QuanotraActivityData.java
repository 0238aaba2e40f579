package com.quanotra.ble;

/**
 * Named by a callback interface of com.quanotra.callback; no code fills it.
 */
public class QuanotraActivityData {
}
