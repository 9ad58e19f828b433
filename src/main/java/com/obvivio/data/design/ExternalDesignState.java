package com.obvivio.data.design;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The state a driver's designer hands back and wants again next session; kept as the
 * ExternalDesignState element it came in.
 */
public class ExternalDesignState
{
	private final Element m_state;

	public ExternalDesignState(Element elem)
	{
		m_state = elem;
	}

	public Node toXml(org.w3c.dom.Document doc)
	{
		// This is a deep copy in doc, so the held element stays in its own document. An element of
		// another name is wrapped: <X>…</X> becomes
		// <ExternalDesignState><X>…</X></ExternalDesignState>.
		Node copy = doc.importNode(m_state, true);
		if ("ExternalDesignState".equals(copy.getNodeName()))
			return copy;
		Element elem = doc.createElement("ExternalDesignState");
		elem.appendChild(copy);
		return elem;
	}
}
