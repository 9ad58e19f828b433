package com.f1j.spreadsheet;

// Marker interface
public interface RecordMarker
{
}
