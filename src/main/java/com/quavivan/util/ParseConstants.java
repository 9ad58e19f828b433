package com.quavivan.util;

/**
 * Constants shared by the parsers and formatters.
 */
public interface ParseConstants {
}
