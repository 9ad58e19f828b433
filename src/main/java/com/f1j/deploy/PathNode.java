package com.f1j.deploy;

import java.util.ArrayList;

/**
 * A folder in a tree of folder names, as the deploy dialogs show a server's folders.
 */
public class PathNode
{
	private String name;
	private final PathNode parent;
	private final ArrayList children = new ArrayList();

	public PathNode(String name)
	{
		this(null, name);
	}

	private PathNode(PathNode parent, String name)
	{
		this.parent = parent;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * The names from the top of the tree down to this node, joined by "/".
	 */
	public String getPath()
	{
		if (parent == null)
			return name;
		String above = parent.getPath();
		// No second "/" is added after a name that already ends in one: a root "/" with child "a"
		// gives "/a", and a root "vol" with child "a" gives "vol/a".
		return above.endsWith("/") ? above+name : above+"/"+name;
	}

	public PathNode getChild(String childName)
	{
		for (int i = 0; i < children.size(); i++)
		{
			PathNode child = (PathNode) children.get(i);
			// Names must match exactly, case included; when names repeat, the first child added
			// wins.
			if (child.name.equals(childName))
				return child;
		}
		return null;
	}

	public PathNode addChild(String childName)
	{
		PathNode child = new PathNode(this, childName);
		// An existing child of the same name is not checked for.
		children.add(child);
		return child;
	}

	public void rename(String newName)
	{
		// Children see the new name at once, because each getPath call builds the path again.
		name = newName;
	}
}
