/*
 * Checks which orgs the org picker of four report forms offers to user 1, against permission and
 * tax org data where each org plays a different role.
 */
package kd.taxc.tctsa.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OrgPickerTest {
    // 100 CHN tax org, 101 tax org of another system, 102 no tax org, 200 of user 2
    private static final String DATA = "{'user':1,'org':100,'entities':{"
            + "'bos_org':[{'id':100,'name':'A'},{'id':101,'name':'B'},{'id':102,'name':'C'},{'id':200,'name':'X'}],"
            + "'perm_userorg':[{'user':1,'org':100},{'user':1,'org':101},{'user':1,'org':102},{'user':2,'org':200}],"
            + "'bastax_taxcorg':[{'id':100,'org':100,'taxationsys':1},{'id':101,'org':101,'taxationsys':2},"
            + "{'id':200,'org':200,'taxationsys':1}]}}";

    /** The rows the picker offers: the lines before the first that is not {@code id name}. */
    private static String pick(String form) throws Throwable {
        // The action f7:orgs asks for the orgs field's picker. Splitting wherever a line break is
        // not followed by digits and a space keeps only the leading org rows.
        return ReportRun.run(DATA, "tctsa_" + form + "_rpt", "f7:orgs").split("\n(?!\\d+ )")[0];
    }

    @Test
    void offersPermittedOrgs() throws Throwable {
        for (String form : new String[] {"taxanalysis", "yearloss", "yfjj"}) {
            // These three forms offer every org permitted to user 1, including 101 of another
            // system and 102 without a tax org, but never 200, which only user 2 may see.
            assertEquals("100 A\n101 B\n102 C", pick(form), form);
        }
        // taxcredit offers only 100, the CHN tax org.
        assertEquals("100 A", pick("taxcredit"));
    }
}
