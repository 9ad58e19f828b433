/*
 * Extends SourceListener with a single onRefresh callback.
 */
package com.f1j.data;

import com.f1j.data.query.SourceListener;

public interface QueryRefreshListener extends SourceListener {

    public void onRefresh();

}
