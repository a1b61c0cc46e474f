/*
 * Runs tctsa_yfjj_rpt on orgs and permissions alone. It checks that the query defaults to every
 * org the user may see and to 31 December of last year, and that chosen values pass through. An
 * emptied date yields no output at all.
 */
package kd.taxc.tctsa.report.yfjj;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import kd.taxc.tctsa.report.ReportRun;

class YfjjReportTest {
    private static final String DATA = "{'user':1,'org':100,'entities':{"
            + "'bos_org':[{'id':100,'name':'A'},{'id':101,'name':'B'},{'id':200,'name':'X'}],"
            + "'perm_userorg':[{'user':1,'org':100},{'user':1,'org':101},{'user':2,'org':200}]}}";

    private static String run(String... actions) throws Throwable {
        return ReportRun.run(DATA, "tctsa_yfjj_rpt", actions);
    }

    @Test
    void defaultsDatePermittedOrgsAndNeedsDate() throws Throwable {
        String date = (LocalDate.now().getYear() - 1) + "-12-31";
        // Org 200 is permitted only to user 2, so it is left out.
        assertEquals("query: orgs=[100, 101]; date=" + date + "\n", run());
        assertEquals("query: orgs=[101]; date=2024-05-05\n", run("orgs=101", "date=2024-05-05", "query"));
        // With the date emptied there is neither a query line nor an error line.
        assertEquals("", run("date="));
    }
}
