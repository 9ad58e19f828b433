package com.f1j.swing.ui.ss.report;

/**
 * The messages the SQL query editor raises.
 */
final class SqlMessages
{
    private SqlMessages()
    {
    }

    /** A warning of the query editor, by the id of its message in the report resources. */
    static class Warning extends QueryEditor.WarningException
    {
        public static final long serialVersionUID = 1L;

        /**
         * The id selects the message from the report resources when the warning is shown.
         */
        Warning(int resourceId)
        {
            super(resourceId);
        }
    }
}
