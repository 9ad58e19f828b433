package com.f1j.ss.filter;

/**
 * The engine side of an extract: a filter producer that keeps its criteria matrix between calls.
 */
public interface ExtractHandler extends FilterProducer {
}
