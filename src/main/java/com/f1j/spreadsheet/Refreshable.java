package com.f1j.spreadsheet;

/**
 * A source a pivot cache reads its records from and reads again on refresh: a reference to cells
 * (ExternLink, read from the cache's source record) or a data source of the data layer.
 */
public interface Refreshable
{
}
