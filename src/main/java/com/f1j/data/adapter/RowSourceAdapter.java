/*
 * Relays each field of a row to a QueryRowTarget. emitRow announces the field index, then
 * readValue passes the value to the forwarder, which turns each accept call into the matching
 * target call.
 */
package com.f1j.data.adapter;

import com.f1j.data.query.QueryValue2;
import com.f1j.data.query.ValueRowSource;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.TextBuffer;

public class RowSourceAdapter extends ValueRowSource {
   final ValueSink forwarder = new ValueSink() {
      public void acceptNumber(double value) throws F1Exception {
         RowSourceAdapter.this.target.onNumber(value);
      }

      public void acceptText(String text) throws F1Exception {
         RowSourceAdapter.this.target.onString(text);
      }

      public void acceptNull() throws F1Exception {
         // Nulls reach the target as a null string, while text buffers handed to acceptBuffer are
         // dropped.
         RowSourceAdapter.this.target.onString(null);
      }

      public void acceptBoolean(boolean value) throws F1Exception {
         RowSourceAdapter.this.target.onBoolean(value);
      }

      public void acceptBuffer(TextBuffer buffer) {
      }

      public boolean ignoresValues() {
         return false;
      }
   };
   final QueryRowTarget target;

   public RowSourceAdapter(Group group, QueryRowTarget target) {
      super(group);
      this.target = target;
   }

   public void emitRow(int type, QueryValue2 value, int field) throws F1Exception {
      // Announces the field before its value is relayed.
      this.target.onField(field);
      this.readValue(this.forwarder, value, type);
   }
}
