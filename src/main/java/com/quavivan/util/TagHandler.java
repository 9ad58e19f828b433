/*
 * Callback that applies one markup element's effect to the text format it is given.
 */
package com.quavivan.util;

import com.quavivan.paint.TextFont;

import org.w3c.dom.Node;

interface TagHandler
{
    void handle(final Node node, final TextFont entry);
}
