package com.f1j.data.query;

import com.quavivan.util.Group;

/**
 * The form a filter value takes when it refers to a name of the book instead of giving a value:
 * the name in braces, {name}.
 */
public final class FilterReference
{
	private FilterReference()
	{
	}

	public static boolean isReference(String text)
	{
		if (text == null)
			return false;
		String t = text.trim();
		// Needs more than two characters, braces at both ends and no other closing brace. "{a}"
		// passes, while "{}" and "{a}b}" fail.
		return t.length() > 2 && t.charAt(0) == '{' && t.charAt(t.length() - 1) == '}' && t.indexOf('}') == t.length() - 1;
	}

	/**
	 * True when the reference (with or without its braces) is a name: a letter or underscore,
	 * then letters, digits, underscores and dots.
	 */
	public static boolean isValid(Group group, String reference)
	{
		if (reference == null)
			return false;
		String name = reference.trim();
		// Braces are optional and the inner name is trimmed, so "{ Region }" is valid.
		if (isReference(name))
			name = name.substring(1, name.length() - 1).trim();
		if (name.length() == 0 || !(Character.isLetter(name.charAt(0)) || name.charAt(0) == '_'))
			return false;
		for (int i = 1; i < name.length(); i++)
		{
			char c = name.charAt(i);
			// Dots are allowed after the first character, so "Sheet.Name" passes.
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '.')
				return false;
		}
		return true;
	}
}
