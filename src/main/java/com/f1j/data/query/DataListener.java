package com.f1j.data.query;

/**
 * Receives the results of a query: rows, text or a DOM.
 */
public interface DataListener extends java.util.EventListener {
}
