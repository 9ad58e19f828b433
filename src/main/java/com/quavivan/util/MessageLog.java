package com.quavivan.util;

import java.util.ArrayList;

/**
 * The messages of a run, each a Token whose type names its message resource.
 */
public class MessageLog {
	/**
	 * addToken adds only Tokens, so getToken can cast back. All access holds this object's lock.
	 */
	private final ArrayList m_tokens = new ArrayList();

	public synchronized void addToken(Token token) {
		m_tokens.add(token);
	}

	public synchronized int getTokenCount() {
		return m_tokens.size();
	}

	public synchronized Token getToken(int i) {
		return (Token) m_tokens.get(i);
	}

	public synchronized void clearTokens() {
		m_tokens.clear();
	}
}
