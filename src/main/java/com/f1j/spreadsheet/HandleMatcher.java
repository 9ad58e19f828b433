package com.f1j.spreadsheet;

import com.quavivan.util.Group;
import com.quavivan.util.Obj;
import com.quavivan.util.ParseCursor;
import com.quavivan.util.WeightedString;

/**
 * Tells whether a name in a formula stands for an unparsable token (a field binding of a report,
 * say): by the name alone, or by the text at a parse cursor. Matchers work with the weights of
 * their group.
 */
public abstract class HandleMatcher extends Obj
{
	/**
	 * Set once at construction; the matchers use the weights of this group.
	 */
	private final Group group;

	protected HandleMatcher(Group group)
	{
		this.group = group;
	}

	public Group getGroup()
	{
		return group;
	}

	/** True when name is the name of token. */
	protected abstract boolean matchesHandle(WeightedString name, UnparsableToken token);

	/** True when the text at cursor names token; the cursor is left past what matched. */
	protected abstract boolean matchesRange(ParseCursor cursor, UnparsableToken token);
}
