package com.f1j.spreadsheet;

/**
 * The visible part of an axis: first and last index shown, the layout rows they fall in and the
 * pixel positions where the span starts and ends.
 */
public class SpanRange
{
	public int firstIndex;
	public int lastIndex;
	public int firstRow;
	public int lastRow;
	public int startPos;
	public int endPos;
}
