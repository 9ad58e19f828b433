/*
 * Drives an XML report source by hand, as a grouped report run would. Field bindings take each
 * row's values, a group trigger spots a change of key, and the group and detail listeners write
 * elements into a DOM document. The test then reads the document back to check that detail rows
 * nest under their group's element and carry the right field text.
 */
package com.f1j.ss.report.xml;

import static org.junit.Assert.assertEquals;

import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.QueryRow2;
import com.f1j.data.query.QueryValue;
import com.f1j.data.query.QueryValue2;
import com.f1j.ss.report.FieldSet;
import com.f1j.ss.report.GroupListener;
import com.f1j.ss.report.GroupTrigger;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlReportSourceTest {
    /**
     * A proxy answers findFieldName with column 0 for "region" in any case and column 1 for any
     * other name. Every other method returns null.
     */
    private static final QueryMetaData META = (QueryMetaData) java.lang.reflect.Proxy.newProxyInstance(
        QueryMetaData.class.getClassLoader(), new Class[] {QueryMetaData.class},
        (proxy, method, args) -> method.getName().equals("findFieldName")
            ? Integer.valueOf("region".equalsIgnoreCase((String) args[0]) ? 0 : 1) : null);

    /**
     * Column 0 returns the region and any other column returns the amount, both as strings.
     * getCell is never used here and returns null.
     */
    private static QueryRow2 row(final String region, final String amount) {
        return new QueryRow2() {
            public QueryMetaData getMetaData() {
                return META;
            }

            public QueryValue getValue(int col) {
                return QueryValue.ofString(col == 0 ? region : amount);
            }

            public QueryValue2 getCell(int col) {
                return null;
            }
        };
    }

    // a report over three rows grouped by Region: a Region element per key, holding its detail rows
    @Test
    public void groupedRowsNestUnderOneElementPerGroup() throws Exception {
        Group group = new Group(Locale.EN_US, Locale.EN_US);
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        FieldSet fields = new FieldSet(group, "Sales");
        FieldSet.FieldBinding region = fields.addField("Region");
        FieldSet.FieldBinding amount = fields.addField("Amount");
        XmlReportSource xml = new XmlReportSource(doc, fields, "Sales");
        GroupListener groupBand = xml.getRowSet("Region").getListener();
        GroupListener detailBand = xml.getRowSet("Detail").getListener();
        // The trigger is keyed on Region, so it reports a new group only when the region differs
        // from the previous row's.
        GroupTrigger trigger = GroupTrigger.forKey(group, "Region");

        QueryRow2[] rows = {row("East", "1"), row("East", "2"), row("West", "3")};
        for (int i = 0; i < rows.length; i++) {
            // The bindings are set before the trigger check and the flushes, so the elements
            // written for this row carry its values.
            region.setValue(rows[i].getValue(0));
            amount.setValue(rows[i].getValue(1));
            if (trigger.isNewGroup(rows[i])) {
                // Finishing the open group before flushing the new one lets the detail rows
                // flushed afterwards nest under the new Region element.
                groupBand.finish();
                groupBand.flush();
            }
            detailBand.flush();
        }
        // No later key change ends the last group (West), so it is finished here.
        groupBand.finish();

        Element report = doc.getDocumentElement();
        NodeList groups = report.getElementsByTagName("Region");
        assertEquals(2, groups.getLength());
        // East holds rows 1 and 2, and West holds row 3.
        assertEquals(2, ((Element) groups.item(0)).getElementsByTagName("Detail").getLength());
        assertEquals(1, ((Element) groups.item(1)).getElementsByTagName("Detail").getLength());
        Element lastDetail = (Element) ((Element) groups.item(1)).getElementsByTagName("Detail").item(0);
        // Item 1 is Amount because the fields were added as Region and then Amount.
        assertEquals("3", lastDetail.getElementsByTagName("field").item(1).getTextContent());
        assertEquals("West", ((Element) groups.item(1)).getElementsByTagName("field").item(0).getTextContent());
    }
}
