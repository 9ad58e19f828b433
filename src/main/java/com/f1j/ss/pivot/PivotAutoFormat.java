package com.f1j.ss.pivot;

import java.util.ArrayList;

/**
 * An auto-format of a pivot range: an ordered list of rules, each a PivotArea (a part of the
 * pivot table) with the format that part gets. Later rules are laid over earlier ones, so the
 * order in which a format adds its rules matters.
 */
public abstract class PivotAutoFormat {
	private final ArrayList rules = new ArrayList();

	protected void addRule(PivotArea rule) {
		// No duplicate check: a rule added twice is applied twice, the second time over the rules
		// added in between.
		rules.add(rule);
	}

	/** addRule under the names several formats use. */
	protected void addFormat(PivotArea rule) {
		// Every alias appends to the same list, so the order of calls across them is the order the
		// rules apply.
		addRule(rule);
	}

	protected void addStyle(PivotArea rule) {
		addRule(rule);
	}

	protected void addFormatArea(PivotArea rule) {
		addRule(rule);
	}

	public int getRuleCount() {
		return rules.size();
	}

	public PivotArea getRule(int index) {
		return (PivotArea) rules.get(index);
	}
}
