/*
 * Wraps a replaceable document source in one object. getDom reads through to whichever source is
 * set, while a resolver built around this wrapper keeps the listeners, so setSource changes the
 * document without touching the listener list.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Obj;

import org.w3c.dom.Document;

/**
 * The document of a query's result, kept so that every range listening to the query reads the
 * same document.
 */
public class ReusableDomSource extends Obj implements DomSource
{
	private DomSource source;
	private final DomResolver resolver = new DomResolver(this);

	public ReusableDomSource(DomSource source)
	{
		this.source = source;
	}

	public void setSource(DomSource source)
	{
		this.source = source;
	}

	public Document getDom()
	{
		// Null while no source is set.
		return source == null ? null : source.getDom();
	}

	public void addListener(DomListener listener)
	{
		resolver.addListener(listener);
	}

	public void removeListener(DomListener listener)
	{
		resolver.removeListener(listener);
	}

	public void notifyListeners() throws F1Exception
	{
		resolver.notifyListeners();
	}

	public Copyable clone(CopyInfo info)
	{
		// The clone starts with the same source; copy then passes this object's resolver to
		// copyListeners on the clone's own resolver.
		ReusableDomSource clone = new ReusableDomSource(source);
		clone.copy(this, info);
		return clone;
	}

	public void copy(Copyable other, CopyInfo info)
	{
		copy((ReusableDomSource) other, info);
	}

	public void copy(ReusableDomSource other, CopyInfo info)
	{
		source = other.source;
		resolver.copyListeners(other.resolver);
	}
}
