package com.f1j.chart;

/**
 * Constants of the shared resource table (com.quavivan.util.Resources). The tree uses none of
 * them by name, so it declares none.
 */
public interface ResourcesConstants {
}
