/*
 * Marker type that extends Action and adds no members.
 */
package com.f1j.data.query;

import com.quavivan.util.Action;

public interface SourceListener extends Action
{
}
