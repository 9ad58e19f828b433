package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.FileQuery;

/**
 * A page of a file query dialog: it works on the dialog's query.
 */
class QueryPage extends DialogPage
{
  private final FileQueryDialog host;

  QueryPage( FileQueryDialog host, int pageId )
  {
    super( host, pageId );
    this.host = host;
  }

  FileQuery getDataQuery()
  {
    return host.getDataQuery();
  }

  /**
   * Errors of the page are handed to the dialog that holds it.
   */
  protected void handleError( Throwable error )
  {
    host.handleError( error );
  }
}
