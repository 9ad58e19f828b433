/*
 * Settings and paging contract that PrintJob reads and fills: initDefaults treats a negative
 * getter value as unset and calls the matching setter. PrintController implements it over a
 * PrintSetup, and getPageCount matches the PageSource method, so one implementation serves both.
 */
package com.f1j.mvc;

import com.quavivan.paint.Painter;
import com.quavivan.util.F1Exception;

public interface PrintSettings {
    void onError(Throwable t);

    double getPaperWidth();

    int getFirstPage();

    double getPaperHeight();

    int getRowCount();

    int getPageCount(Painter g);

    int getGridlineFlag();

    double getMarginTop();

    double getMarginBottom();

    double getMarginLeft();

    int getLastPage();

    double getMarginRight();

    boolean isPreview();

    void paintTo(Painter g, int i);

    void setFirstPage(int f);


    void setPaperWidth(double w);

    void setPreview(boolean p);

    void setPaperHeight(double h);

    void setRowCount(int rc);

    void setGridlineFlag(int f);

    void setMarginTop(double m) throws F1Exception;

    void setMarginBottom(double m) throws F1Exception;

    void setMarginLeft(double m);

    void setLastPage(int l);

    void setMarginRight(double m);


}
