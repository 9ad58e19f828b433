package com.f1j.spreadsheet;

/**
 * A database range with its criteria, as the formula engine's database functions use it
 * (Book.createDatabase).
 */
public interface DataBase
{
}
