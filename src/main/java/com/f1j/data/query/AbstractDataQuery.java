/*
 * Gives subclasses a refresh that runs the inherited refresh and then passes the adapter to their
 * finishRefresh when that refresh reports it has finished.
 */
package com.f1j.data.query;

import com.f1j.data.adapter.AdapterStub;
import com.f1j.data.source.Source;
import com.f1j.spreadsheet.BookImpl;
import com.quavivan.util.F1Exception;

public abstract class AbstractDataQuery extends DataQueryImpl
{
    public AbstractDataQuery(String sql, Source source, BookImpl group) throws F1Exception
    {
        super(sql, source, group);
    }

    public void refresh(final AdapterStub adapter) throws Exception
    {
        performRefresh(false, new QueryListener()
        {
            public void onPreRefresh() throws Exception
            {
            }

            // Runs finishRefresh whatever throwable is passed, so a subclass sees a failed refresh
            // the same way as a finished one.
            public void onRefreshFinished(Throwable throwable) throws Exception
            {
                AbstractDataQuery.this.finishRefresh(adapter);
            }

            public void onMetaData(Throwable throwable) throws Exception
            {
            }

            public void onNewData(Throwable throwable) throws Exception
            {
            }
        });
    }

    /**
     * Called from the refresh callback with the same adapter that was given to refresh.
     */
    public abstract void finishRefresh(AdapterStub adapter) throws Exception;
}
