package com.f1j.data.handler;

import com.quavivan.util.Group;

/**
 * A handler of XML data. Its processor is null when no XML parser and transformer are there.
 */
public abstract class XmlHandler extends Handler
{
	protected XmlProcessor xmlProcessor;

	protected XmlHandler(Group group)
	{
		super(group);
		try
		{
			// Any failure to load or create the processor, errors included, leaves it null; users
			// must check.
			xmlProcessor = (XmlProcessor) Class.forName("com.f1j.data.handler.XmlProcessor").newInstance();
		}
		catch (Throwable t)
		{
			xmlProcessor = null;
		}
	}
}
