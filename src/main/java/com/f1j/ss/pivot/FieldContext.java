package com.f1j.ss.pivot;

/**
 * The state of a field while a pivot filter checks its items.
 */
public interface FieldContext {
}
