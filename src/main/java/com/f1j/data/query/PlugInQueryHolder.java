/*
 * Wraps a query supplied by a plug-in as a spreadsheet data query. The constructor asks the
 * plug-in source for a PlugInQuery and records whether it delivers rows (handler type 1) or an
 * RSML stream (type 5). That type picks the branch in init, compare, fetchMetaData and
 * finishRefresh, where rows or parsed RSML text are loaded into the inherited cache. The plug-in
 * query's state travels as a byte array: write stores its length, then the bytes, and read,
 * copying and comparison all use that same form.
 */
package com.f1j.data.query;

import com.f1j.data.DataRange;
import com.f1j.data.adapter.AdapterStub;
import com.f1j.data.handler.Handler;
import com.f1j.data.handler.XmlQueryHandler;
import com.f1j.data.plugin.F1PlugInException;
import com.f1j.data.plugin.PlugInQuery;
import com.f1j.data.plugin.PlugInRSMLQuery;
import com.f1j.data.plugin.PlugInRangeEditor;
import com.f1j.data.plugin.PlugInRowQuery;
import com.f1j.data.source.PlugInSourceHolder;
import com.f1j.data.source.Source;
import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.BiffSheetReader;
import com.f1j.spreadsheet.ModelOutput;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Element2;
import com.quavivan.util.F1Exception;

import java.io.InputStream;
import java.util.Arrays;

public class PlugInQueryHolder extends AbstractDataQuery {
	private PlugInRowQuery rowQuery;

	private PlugInRSMLQuery rsmlQuery;
	private PlugInQuery plugInQuery;

	/**
	 * The source must be a PlugInSourceHolder or the cast fails. If the created query is neither
	 * kind, no handler type is set here, and the switching methods then throw F1Exception 94.
	 */
	public PlugInQueryHolder(String name, Source source, BookImpl book) throws F1Exception {
	      super(name, source, book);
	      this.plugInQuery = ((PlugInSourceHolder)source).getPlugInSource().createPlugInQuery(this);
	      if(this.plugInQuery instanceof PlugInRowQuery) {
	         this.rowQuery = (PlugInRowQuery)this.plugInQuery;
	         super.setDataHandlerType(1);
	      } else if(this.plugInQuery instanceof PlugInRSMLQuery) {
	         this.rsmlQuery = (PlugInRSMLQuery)this.plugInQuery;
	         super.setDataHandlerType(5);
	      }

	}
	
    public void init(DataQuery query, CopyInfo info) throws F1Exception {
        super.init(query, info);
        PlugInQueryHolder holder = (PlugInQueryHolder)query;
        // Copies state by serializing the other holder's query into this one. rowQuery and
        // rsmlQuery refer to the same object as plugInQuery, so the typed read below transfers
        // that object's state once more.
        this.plugInQuery.read(holder.plugInQuery.write());
        switch(this.getDataHandlerType()) {
        case 1:
           this.rowQuery.read(holder.rowQuery.write());
           break;
        case 5:
           this.rsmlQuery.read(holder.rsmlQuery.write());
           break;
        default:
           throw new F1Exception((short)94);
        }

     }

     /**
      * With a target book, the new holder uses the target book and source; otherwise it uses this
      * holder's. If construction throws, the exception is dropped and null is returned.
      */
     public Element2 newInstance(CopyInfo info) {
        BookCopyOptions options = (BookCopyOptions)info;
        BookImpl book = options.hasTargetBook()?options.getTargetBook():super.book;
        Source source = options.hasTargetBook()?options.getTargetSource():super.dataSource;
        Object holder = null;

        try {
           holder = new PlugInQueryHolder(getQueryName(), source, book);
        } catch (F1Exception e) {
           ;
        }

        return (Element2)holder;
     }

     /**
      * Errors from init are dropped, so a failed copy leaves this holder with whatever state was
      * reached.
      */
     public void copyFrom(Copyable source, CopyInfo info) {
        super.copyFrom(source, info);
        PlugInQueryHolder holder = (PlugInQueryHolder)source;

        try {
           this.init(holder, info);
        } catch (F1Exception e) {
           ;
        }

     }

     /**
      * Returns 0 only when the superclass comparison matches and both queries serialize to
      * identical bytes. Any difference or plug-in error gives 1, never a negative value.
      */
     public int compare(Copyable other, CopyInfo info) {
        int result = super.compare(other, info);
        if(result == 0) {
           PlugInQueryHolder holder = (PlugInQueryHolder)other;

           try {
              result = Arrays.equals(this.plugInQuery.write(), holder.plugInQuery.write())?0:1;
              if(result == 0) {
                 switch(this.getDataHandlerType()) {
                 case 1:
                    result = Arrays.equals(this.rowQuery.write(), holder.rowQuery.write())?0:1;
                    break;
                 case 5:
                    result = Arrays.equals(this.rsmlQuery.write(), holder.rsmlQuery.write())?0:1;
                 }
              }
           } catch (F1PlugInException e) {
              result = 1;
           }
        }

        return result;
     }

     public QueryMetaData[] getAllRawMetaDataDirect() throws Exception {
        return new QueryMetaData[]{this.fetchMetaData()};
     }

     public String getDetailString() {
        return this.plugInQuery.getDetailString();
     }

     public QueryCacheType getResultType() {
        return QueryCacheType.fromFlags(this.getDataHandlerType());
     }

     /**
      * Does nothing without a data handler. Row queries load the plug-in's RowSource directly;
      * RSML queries first have the handler wrap the stream in a TextSource.
      */
     public void finishRefresh(AdapterStub adapter) throws Exception {
        Handler handler = this.getDataHandler();
        if(handler != null) {
           switch(this.getDataHandlerType()) {
           case 1:
              RowSource rowSource = this.rowQuery.getRowSource();
              cache.load(rowSource);
              break;
           case 5:
              InputStream rsml = this.rsmlQuery.getRSML();
              TextSource textSource = handler.getTextSource(rsml, true);
              cache.load(textSource);
              break;
           default:
              throw new F1Exception((short)94);
           }
        }

     }
	public PlugInQuery getPlugInQuery() {
		return plugInQuery;
	}
	/**
	 * For RSML the stream is closed in the finally block even when reading fails. If no handler
	 * exists, null metadata is returned.
	 */
	protected QueryMetaData fetchMetaData() throws Exception {
		QueryMetaData metaData = null;
		switch(this.getDataHandlerType()) {
		case 1:
			metaData = this.rowQuery.getMetaData();
			break;
		case 5:
			InputStream stream = null;

			try {
				stream = this.rsmlQuery.getRSML();
				XmlQueryHandler handler = (XmlQueryHandler)this.getDataHandler();
				if (handler != null) {
					metaData = handler.readMetaData(stream);
				}
			} catch (Exception e) {
				throw e;
			} finally {
				if (stream != null) {
					stream.close();
				}

			}

			return metaData;
		default:
			throw new F1Exception((short) 94);
		}

		return metaData;
	}
	public String getQueryName() {
		return super.getName();
	}
	public PlugInRangeEditor createRangeEditor(DataRange range) throws F1Exception {
		return this.plugInQuery.createPlugInRangeEditor(range);
	}
	public boolean isParameterUsed(String name) {
		return this.plugInQuery.isParameterUsed(name);
	}

	public boolean isParameterRequired(String name) {
		return this.plugInQuery.isParameterRequired(name);
	}
	  /**
	   * Reads the length that write stored; a length of zero or less means no bytes follow, and
	   * the plug-in query keeps its current state.
	   */
	  protected void read(QueryMetaData[] metaData, BiffSheetReader reader) throws Exception {
	      super.read(metaData, reader);
	      int length = reader.readInt();
	      Object value = null;
	      if(length > 0) {
	         byte[] bytes = new byte[length];
	         reader.readFully(bytes, 0, length);
	         this.plugInQuery.read(bytes);
	      }

	   }

	/**
	 * A null byte array is stored as length 0, which read treats as having no body.
	 */
	public void write(ModelOutput output) throws Exception {
		super.write(output);
		byte[] bytes = this.plugInQuery.write();
		if (bytes == null) {
			output.writeInt(0);
		} else {
			output.writeInt(bytes.length);
			output.writeBytes(bytes);
		}
	}
}
