package com.f1j.ss.pivot;

/**
 * Settings of a data (summary) field: a data field summarises the values of a source field.
 */
public interface SummaryFieldSettings extends BaseFieldSettings {
}
