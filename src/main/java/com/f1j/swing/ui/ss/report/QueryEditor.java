package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.ESortType;
import java.util.EventListener;

/**
 * What the query editor's parameter grid works with: the view's texts for operators and sort
 * orders, the listeners of its cells, and the warnings it raises.
 */
interface QueryEditor
{
    /**
     * The view of the grid: it names the operators and sort orders in the grid's cells and reads
     * them back.
     */
    interface ParamEventListener
    {
        /** The text of the operator (aggregate) of the code. */
        String getOperatorText(int code);

        /** The code of the operator text; SQL mode offers the SQL operators. */
        int getOperatorCode(boolean sqlMode, String text);

        /** The text of a sort order: 0 ascending, 1 descending, 2 none. */
        String getSortText(int index);

        /**
         * The reverse of getSortText: the sort type for a sort text the grid shows.
         */
        ESortType getSortType(String text);
    }

    /** Told when a cell of the grid changed. */
    interface CellListener extends EventListener
    {
        void cellChanged(int row, int column);
    }

    /** The values a parameter may take, handed to the listeners of the grid. */
    interface ParamValueEnumerator
    {
    }

    /**
     * A warning about the query being edited: the user is told, and the edit may go on. The
     * message is a resource of the report resources.
     */
    class WarningException extends Exception
    {
        public static final long serialVersionUID = 1L;
        /**
         * The message is looked up by this id when the warning is shown; the exception itself
         * carries no message text.
         */
        private final int resourceId;

        WarningException(int resourceId)
        {
            this.resourceId = resourceId;
        }

        /**
         * The id of the message in the report resources, as given to the constructor.
         */
        int getResourceId()
        {
            return resourceId;
        }
    }
}
