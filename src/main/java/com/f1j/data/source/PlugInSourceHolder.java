/*
 * Wraps a data plug-in as a book data source. The constructor asks the plug-in for a PlugInSource
 * tied to this holder, the UI locale and the book's report parameters. State moves between holders
 * by serializing one PlugInSource with write() and loading the bytes into another with read().
 * init, copy and clone all use that path, and compare checks whether the two serialized forms are
 * byte-for-byte equal.
 */
package com.f1j.data.source;

import com.f1j.data.plugin.DataPlugIn;
import com.f1j.data.plugin.F1PlugInException;
import com.f1j.data.plugin.PlugInSource;
import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.BookImpl;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;

import java.util.Arrays;
import java.util.Locale;

public class PlugInSourceHolder extends SourceImpl {
      private DataPlugIn plugIn;
      private PlugInSource plugInSource;

      public PlugInSourceHolder(String name, BookImpl bookImplementation, DataPlugIn plugIn) {
            super(name, bookImplementation);
            this.plugIn = plugIn;
            this.plugInSource = this.plugIn.createPlugInSource(this.getLocale(), this,
                  bookImplementation.getReportParameterCollection(false));
      }

      public void init(Source s) {
            super.init(s);
            PlugInSourceHolder other = (PlugInSourceHolder)s;
            try {
                  // The other holder's plug-in source is serialized and loaded into this one. If
                  // either step throws F1Exception, the exception is ignored and this source keeps
                  // the state it had.
                  this.plugInSource.read(other.plugInSource.write());
            } catch (F1Exception e) {}
      }

      public Copyable clone(CopyInfo ci) {
            BookCopyOptions options = (BookCopyOptions)ci;
            // A cross-book copy binds the clone to the target book; otherwise the clone stays in
            // the same book.
            BookImpl impl = options.isCrossBook() ? options.getTargetBook() : this.book;

            PlugInSourceHolder clone;
            DataPlugIn clonePlugIn = this.plugIn;
            if (options.isCrossBook()) {
                  // a copy into another book gets its own plug-in instance
                  Class plugInClass = this.getPlugIn().getClass();
                  try {
                        // Makes a new instance of the same plug-in class through its no-argument
                        // constructor. If that throws, clonePlugIn stays the original plug-in, so
                        // the clone shares it.
                        clonePlugIn = (DataPlugIn)Class.forName(plugInClass.getName()).newInstance();
                  } catch (Exception e) {}
            }

            clone = new PlugInSourceHolder(this.getName(), impl, clonePlugIn);
            // copy ends in init, which moves this holder's serialized plug-in state into the
            // clone.
            clone.copy(this, ci);
            return clone;
      }

      public void copy(Copyable other, CopyInfo ci) {
            super.copy(other, ci);

            PlugInSourceHolder wcOther = (PlugInSourceHolder)other;
            this.init(wcOther);
      }

      public int compare(Copyable other, CopyInfo ci) {
            int result = super.compare(other, ci);
            if (result == 0) {
                  PlugInSourceHolder wcOther = (PlugInSourceHolder)other;
                  try {
                        // The result only means equal (0) or different (1), not an order. The
                        // serialized bytes are compared only when the base comparison already
                        // returned 0, and a write failure counts as different.
                        boolean equals = Arrays.equals(this.plugInSource.write(), wcOther.plugInSource.write());
                        result = equals ? 0 : 1;
                  } catch (F1PlugInException e) {
                        result = 1;
                  }
            }
            return result;
      }

      public DataPlugIn getPlugIn() {
            return this.plugIn;
      }

      public PlugInSource getPlugInSource() {
            return this.plugInSource;
      }

      /**
       * @return The type code of a data plug-in source.
       */
	public short getType() {
		return 7;
	}

	public Locale getLocale() {
		return this.book.getGroup().getJavaUILocale();
	}

	public void setName(String name) throws F1PlugInException {
		try {
			super.setName(name);
		} catch (F1Exception e) {
			// Any F1Exception from the base setName becomes an F1PlugInException with a fixed
			// code, and the original exception is not attached.
			throw new F1PlugInException((short)0x5f);
		}
	}
}
