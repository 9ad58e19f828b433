/*
 * Checks when GroupTrigger starts a new group, using rows from row() whose column 0 holds the key
 * and whose metadata maps "region" to that column. A key trigger fires on the first row and on
 * each key change, and the single-group trigger fires once. In both cases reset() makes the next
 * row fire again.
 */
package com.f1j.ss.report;

import static org.junit.Assert.assertEquals;

import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.QueryRow2;
import com.f1j.data.query.QueryValue;
import com.f1j.data.query.QueryValue2;

import org.junit.Test;

public class GroupTriggerTest {
    // metadata with the key column REGION at index 0
    private static final QueryMetaData META = (QueryMetaData) java.lang.reflect.Proxy.newProxyInstance(
        QueryMetaData.class.getClassLoader(), new Class[] {QueryMetaData.class},
        (proxy, method, args) -> method.getName().equals("findFieldName")
            ? Integer.valueOf("region".equalsIgnoreCase((String) args[0]) ? 0 : -1) : null);

    private static QueryRow2 row(final String region) {
        return row(QueryValue.ofString(region));
    }

    /**
     * Every column but 0 holds the string "1", so only the key can differ between rows.
     */
    private static QueryRow2 row(final QueryValue region) {
        return new QueryRow2() {
            public QueryMetaData getMetaData() {
                return META;
            }

            public QueryValue getValue(int col) {
                return col == 0 ? region : QueryValue.ofString("1");
            }

            public QueryValue2 getCell(int col) {
                return null;
            }
        };
    }

    @Test
    public void keyTriggerStartsGroupWhenKeyColumnChanges() {
        GroupTrigger t = GroupTrigger.forKey(null, "region");
        assertEquals(true, t.isNewGroup(row("East")));
        assertEquals(false, t.isNewGroup(row("East")));
        assertEquals(true, t.isNewGroup(row("West")));
        assertEquals(false, t.isNewGroup(row("West")));
        t.reset();
        assertEquals(true, t.isNewGroup(row("West")));
    }

    @Test
    public void keyTriggerTellsApartDatesShownAsTheSameLocalTime() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // A zone with a daylight-saving fallback is set for this test, and the finally block
        // restores the previous default.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        try {
            GroupTrigger t = GroupTrigger.forKey(null, "region");
            // 01:30 EDT, then 01:30 EST an hour later, the night the clocks go back
            assertEquals(true, t.isNewGroup(row(QueryValue.ofDate(new java.util.Date(1604208600000L)))));
            // This instant is 3600000 ms after the one above but reads the same locally, yet it
            // still fires, so the key is compared by instant.
            assertEquals(true, t.isNewGroup(row(QueryValue.ofDate(new java.util.Date(1604212200000L)))));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void singleGroupFiresOnceUntilReset() {
        GroupTrigger t = GroupTrigger.forSingleGroup();
        assertEquals(true, t.isNewGroup(row("East")));
        // West differs from East yet does not fire, since this trigger ignores the key until
        // reset.
        assertEquals(false, t.isNewGroup(row("West")));
        t.reset();
        assertEquals(true, t.isNewGroup(row("West")));
    }
}
