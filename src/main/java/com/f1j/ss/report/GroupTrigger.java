package com.f1j.ss.report;

import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.QueryRow2;
import com.f1j.data.query.QueryValue;
import com.quavivan.util.Group;

/**
 * Tells a report group when a row starts a new group: on every row, once for the whole
 * report, or when the value of the key column changes.
 */
public abstract class GroupTrigger {

    public abstract boolean isNewGroup(QueryRow2 row);

    /**
     * Forgets the rows seen so far, so the next row starts a group again.
     */
    public abstract void reset();

    public static GroupTrigger forEveryRow() {
        return new GroupTrigger() {
            public boolean isNewGroup(QueryRow2 row) {
                return true;
            }

            public void reset() {
            }
        };
    }

    public static GroupTrigger forSingleGroup() {
        return new GroupTrigger() {
            private boolean started;

            public boolean isNewGroup(QueryRow2 row) {
                boolean isNew = !started;
                started = true;
                return isNew;
            }

            public void reset() {
                started = false;
            }
        };
    }

    public static GroupTrigger forKey(Group group, String keyName) {
        return new KeyTrigger(group, keyName);
    }

    /**
     * Compares the key column of each row with the key of the row before; the column is looked up
     * by name in the row's metadata, and the key kept as a copy of its own type since rows may
     * reuse their values.
     */
    private static final class KeyTrigger extends GroupTrigger {
        private final Group group;
        private final String keyName;
        private QueryMetaData metaData;
        private int column = -1;
        private boolean started;
        private QueryValue lastKey;

        KeyTrigger(Group group, String keyName) {
            this.group = group;
            this.keyName = keyName;
        }

        public boolean isNewGroup(QueryRow2 row) {
            if (row.getMetaData() != metaData) {
                metaData = row.getMetaData();
                column = metaData == null ? -1 : metaData.findFieldName(keyName);
            }
            QueryValue key = column < 0 ? QueryValue.getNull() : row.getValue(column);
            QueryValue kept = key == null || key.isNull() ? QueryValue.getNull() : (QueryValue) key.clone(null);
            boolean isNew = !started || compare(lastKey, kept) != 0;
            started = true;
            lastKey = kept;
            return isNew;
        }

        private int compare(QueryValue a, QueryValue b) {
            if (a.isNull() || b.isNull())
                return a.isNull() == b.isNull() ? 0 : 1;
            return a.compareWithGroup(b, group);
        }

        public void reset() {
            started = false;
            lastKey = null;
        }
    }
}
