package com.f1j.ss.pivot;

import java.util.ArrayList;

/**
 * An auto-format of a pivot range: an ordered list of rules, each selecting a part of the pivot
 * table (its PivotField area) and the style that part gets. Later rules are laid over earlier ones,
 * so the order in which a format adds its rules matters.
 */
public abstract class PivotAutoFormat {
	private final ArrayList rules = new ArrayList();

	protected void addRule(PivotField rule) {
		rules.add(rule);
	}

	public int getRuleCount() {
		return rules.size();
	}

	public PivotField getRule(int index) {
		return (PivotField) rules.get(index);
	}
}
