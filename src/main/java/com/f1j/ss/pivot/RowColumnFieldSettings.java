package com.f1j.ss.pivot;

/**
 * Settings of a field placed in the row, column or page area (FieldSettings adds the layout,
 * sorting and subtotals); also the settings of a field as data source of a data field.
 */
public interface RowColumnFieldSettings extends BaseFieldSettings {
}
