/*
 * Runs the year loss and tax analysis reports on a four-org tree, with 100 over 101 and 102 and
 * 103 under 101, and compares the printed rows.
 */
package kd.taxc.tctsa.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Showtype 2 with orgs picked shows the org tree, each org summed over its subtree; flat otherwise. */
class StepDisplayTest {
    private static final String ORGS = "'bos_org':[{'id':100,'name':'P'},{'id':101,'name':'A','parent':100},"
            + "{'id':102,'name':'B','parent':100},{'id':103,'name':'C','parent':101}]";

    /** Rows of an entity, fmt given (i, org 100+i, amount 2^i, k) for k = 1..times of each of the four orgs. */
    private static String list(String entity, String fmt, int times) {
        StringBuilder b = new StringBuilder(",'" + entity + "':[");
        for (int i = 0; i < 4 * times; i++) {
            // Shift binds looser than division, so the amount is 1 << (i / times). Orgs 100 to 103
            // get 1, 2, 4 and 8, each repeated times with k counting from 1.
            b.append(i > 0 ? "," : "").append(String.format(fmt, i / times, 100 + i / times, 1 << i / times, i % times + 1));
        }
        return b.append(']').toString();
    }

    /** The row lines the form prints, runs of empty cells dropped. */
    private static String rows(String entities, String form, String... actions) throws Throwable {
        String[] lines = ReportRun.run("{'user':1,'org':100,'entities':{" + ORGS + entities + "}}", form, actions).split("\n");
        // Skips the first three output lines and collapses each run of " | " separators to one, so
        // empty cells disappear.
        return String.join("\n", Arrays.copyOfRange(lines, 3, lines.length)).replaceAll("( \\| )+", " | ");
    }

    @Test
    void yearLossStepShowsTheTree() throws Throwable {
        // Gives each org one year declaration, ids 0 to 3, each with 11 a106000 lines whose kjz is
        // the org's amount.
        String data = list("tcvat_nsrxx", "{'id':%d,'org':%d,'type':'qysdsnb','taxlimit':'year','skssqq':'2025-01-01','skssqz':'2025-12-31'}", 1)
                + list("tccit_qysds_a106000", "{'sbbid':%1$d,'ewblxh':'%4$d','kjz':%3$d}", 11);
        String y = " | 0 | 0 | 0 | 0 | 0 | 0 | 0 | 0 | 0 | 0 | 0 | ";
        // Each org shows its subtree sum in all 11 cells and eleven times that sum next: P 15 and
        // 165, A 10 and 110, C 8 and 88, B 4 and 44. The indent grows two spaces per level, and
        // the total row comes last.
        assertEquals("P" + y.replace("0", "15") + "165 | 0 | 0 | 100\n  A" + y.replace("0", "10") + "110 | 0 | 0 | 101\n    C"
                + y.replace("0", "8") + "88 | 0 | 0 | 103\n  B" + y.replace("0", "4") + "44 | 0 | 0 | 102\n合计"
                + y.replace("0", "15") + "165 | 0 | 1 | null",
                rows(data, "tctsa_yearloss_rpt", "orgs=100", "showtype=2", "startdate=2025-01-01"));
    }

    @Test
    void taxAnalysisSumsSubtreesAndStaysFlatOtherwise() throws Throwable {
        // Each org has one tax main row and two statistics rows, tax types 1 and 2 with offices o1
        // and o2, both holding the org's amount. Only 101 and 103 are permitted.
        String data = list("tctsa_taxmain", "{'org':%2$d}", 1) + list("tctsa_tjsjb", "{'org':%2$d,'org.name':'%2$d','taxoffice.name':'o%4$d',"
                + "'taxtype':%4$d,'entryentity.djtjkdate':'2026-04-15','entryentity.sjsj':%3$d}", 2)
                + ",'perm_userorg':[{'user':1,'org':101},{'user':1,'org':103}],'bastax_taxcorg':[{'org':101},{'org':103}]";
        String f = "tctsa_taxanalysis_rpt";
        // The tree layout from 100 sums both tax types per subtree, and the third figure adds
        // them: for P, 15 + 15 = 30.
        assertEquals("P | 15.00 | 15.00 | 30.00 | 100\n  A | 10.00 | 10.00 | 20.00 | 101\n    C | 8.00 | 8.00 | 16.00 | 103\n"
                + "  B | 4.00 | 4.00 | 8.00 | 102\n合计 | 15.00 | 15.00 | ", rows(data, f, "orgs=100", "showtype=2"));
        String a = "101 | o1 | 2.00 | 2.00 | 101 | 101\n101 | o2 | 2.00 | 2.00 | 101 | 101\n";
        // The flat layout keeps one row per statistics row.
        assertEquals(a + "合计 | 2.00 | 2.00 | ", rows(data, f, "orgs=101", "showtype=1"));
        // With no org picked, the rows cover the permitted orgs 101 and 103 flat even though
        // showtype is 2, and the total is 2 + 8 = 10.
        assertEquals(a + "103 | o1 | 8.00 | 8.00 | 103 | 103\n103 | o2 | 8.00 | 8.00 | 103 | 103\n合计 | 10.00 | 10.00 | ",
                rows(data, f, "orgs=", "showtype=2"));
    }
}
