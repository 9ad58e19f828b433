package com.f1j.ss.report;

/**
 * A node of the report's grouping tree as the grouping events name it: the child added, removed
 * or changed.
 */
public interface ReportVisitor {
}
