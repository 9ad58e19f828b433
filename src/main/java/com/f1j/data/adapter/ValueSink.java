/*
 * Callback interface that takes one value per call as a number, text, null, boolean or TextBuffer,
 * plus an ignoresValues query.
 */
package com.f1j.data.adapter;

import com.quavivan.util.F1Exception;
import com.quavivan.util.TextBuffer;

public interface ValueSink {
   void acceptNumber(double value) throws F1Exception;

   void acceptText(String text) throws F1Exception;

   void acceptNull() throws F1Exception;

   void acceptBoolean(boolean value) throws F1Exception;

   void acceptBuffer(TextBuffer buffer);

   boolean ignoresValues();
}
