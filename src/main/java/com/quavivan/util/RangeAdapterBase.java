package com.quavivan.util;

/**
 * Base of the data range adapters: they log their messages.
 */
public abstract class RangeAdapterBase extends MessageLog {
}
