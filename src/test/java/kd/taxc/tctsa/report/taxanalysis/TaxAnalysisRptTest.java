/*
 * Drives the tctsa_taxanalysis_rpt form through ReportRun with JSON-like entity data and a list of
 * actions, then splits the returned text into lines and checks them. Each query prints a query
 * echo, a filter summary, a column header, one line per org and tax authority, and a 合计 total. A
 * rejected query prints one "error: " line instead. The tests cover totals by payment date and by
 * tax period with the same-period comparison, the form defaults and reset, and the date checks.
 * Some expected values come from LocalDate.now(), so the second test builds them from today.
 */
package kd.taxc.tctsa.report.taxanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.taxc.tctsa.report.ReportRun;

class TaxAnalysisRptTest {
    /**
     * User 1 may see orgs 1 to 3, named A, B and C, and only tax types 1 (VAT) and 3 (CIT) have
     * names. The %d is the request org, which becomes the default org selection (orgs=[1] in
     * formDefaultsResetSummaryAndColumns). The entities object is left open, so callers append
     * their own lists and close it with "]}}".
     */
    private static final String HEAD = "{'user':1,'org':%d,'entities':{'perm_userorg':[{'user':1,'org':1},{'user':1,'org':2},{'user':1,'org':3}],"
            + "'bos_org':[{'id':1,'name':'A'},{'id':2,'name':'B'},{'id':3,'name':'C'}],'bd_taxtype':[{'id':1,'name':'VAT'},{'id':3,'name':'CIT'}],";

    /** A tctsa_tjsjb row: paid sjsj on date pay, bqybtse se for the period q to z. */
    private static String t(int o, String off, int tax, int sjsj, String pay, int se, String q, String z) {
        // The org name is taken from "ABC".charAt(o - 1), so o must be 1 to 3; any other value
        // throws StringIndexOutOfBoundsException.
        return "{'org':" + o + ",'org.name':'" + "ABC".charAt(o - 1) + "','taxoffice.name':'" + off + "','taxtype':" + tax + ",'entryentity.sjsj':" + sjsj
                + ",'entryentity.djtjkdate':'" + pay + "','bqybtse':" + se + ",'skssqq':'" + q + "','skssqz':'" + z + "'}";
    }

    /**
     * Org 3 has no taxpayertype and no tctsa_taxmain record, and its 999 row shows in no line and
     * no total. Org 1's taxmain numbers regulated_areas and biz-segment001 fill managareas and
     * segment; org 2's number x fills only industryname. For A/OX/VAT, payments on 03-31 and 03-01
     * count by payment date (120), while 02-28 and 04-01 do not. By period only the two March-only
     * periods count (7 + 1 = 8), not March to April. The 2025-03 row is the same-period value, and
     * tax type 2 falls to the taxtype filter.
     */
    private static final String Q = String.format(HEAD, 1)
            + "'bastax_taxcorg':[{'org':1,'taxationsys':1,'taxpayertype':'T1'},{'org':2,'taxationsys':1,'taxpayertype':'T2'},{'org':3,'taxationsys':1}],"
            + "'tctsa_taxmain':[{'org':1,'codename':'IND','number':'regulated_areas','name':'AREA'},{'org':1,'codename':'IND','number':'biz-segment001','name':'SEG'},"
            + "{'org':2,'codename':'IND2','number':'x','name':'y'}],'tctsa_tjsjb':["
            + t(1, "OX", 1, 100, "2026-03-31", 7, "2026-03-01", "2026-03-31") + "," + t(1, "OX", 1, 20, "2026-03-01", 8, "2026-02-01", "2026-02-28") + ","
            + t(1, "OX", 1, 1000, "2026-02-28", 9, "2026-03-01", "2026-04-30") + "," + t(1, "OX", 1, 2000, "2026-04-01", 1, "2026-03-01", "2026-03-31") + ","
            + t(1, "OX", 1, 100, "2025-03-15", 4, "2025-03-01", "2025-03-31") + "," + t(1, "OX", 2, 7, "2026-03-15", 6, "2026-03-01", "2026-03-31") + ","
            + t(1, "OX", 3, 50, "2026-03-15", 5, "2026-03-01", "2026-03-31") + "," + t(1, "OY", 1, 10, "2026-03-15", 2, "2026-03-01", "2026-03-31") + ","
            + t(2, "OB", 3, 30, "2026-03-15", 3, "2026-03-01", "2026-03-31") + "," + t(3, "OC", 1, 999, "2026-03-15", 999, "2026-03-01", "2026-03-31") + "]}}";

    /**
     * Declares one tax org 1 with a bare taxmain record and a single VAT row of 5, paid today and
     * with today as its period. That row therefore falls inside the default range, 1 January to
     * the end of the current month.
     */
    private static String f(int org) {
        String now = LocalDate.now().toString();
        return String.format(HEAD, org) + "'bastax_taxcorg':[{'org':1,'taxationsys':1}],'tctsa_taxmain':[{'org':1}],'tctsa_tjsjb':["
                + t(1, "-", 1, 5, now, 0, now, now) + "]}}";
    }

    private static List<String> run(String data, String... actions) throws Throwable {
        // ReportRun gives all output as one string; \R splits on any line break.
        return Arrays.asList(ReportRun.run(data, "tctsa_taxanalysis_rpt", actions).split("\\R"));
    }

    @Test
    void queryByPaymentDateAndByTaxPeriod() throws Throwable {
        // A start of 03-20 after an end of 03-05 is accepted because both fall in March, and the
        // filter shows 2026-03 to 2026-03. periodtype=2 then changes only the period type; every
        // other field carries into the second query.
        List<String> out = run(Q, "orgs=1,2,3", "taxtype=1,3", "isshow=true", "startdate=2026-03-20", "enddate=2026-03-05", "query", "periodtype=2", "query");
        // The first query fills seven lines: echo, filter, header, A/OX, A/OY, B/OB and total. The
        // second query's echo therefore sits at index 7.
        int p2 = 7;
        assertTrue(out.get(p2).contains("periodtype=2"));
        List<String> byPay = out.subList(0, p2);
        List<String> byPeriod = out.subList(p2, out.size());
        assertTrue(byPay.contains("filter: 组织: A;B;C;  税种: VAT;CIT;  开始月份: 2026-03;  结束月份: 2026-03;  显示同期: 是"));
        assertTrue(byPay.contains("orgcol | taxpayertype | authority | bq_zzs | sntq_zzs | tbzzl_zzs | bq_qysds | sntq_qysds | tbzzl_qysds"
                + " | subtotalcol | managareas | industryname | segment | org | orgid"));
        // VAT 120 = 100 + 20, against 100 paid on 2025-03-15, so growth is (120 - 100) / 100 =
        // 20.00%. CIT 50 against 0 leaves growth empty rather than dividing by zero. The subtotal
        // is 170 = 120 + 50.
        assertTrue(byPay.contains("A | T1 | OX | 120.00 | 100.00 | 20.00% | 50.00 | 0.00 |  | 170.00 | AREA | IND | SEG | 1 | 1"));
        assertTrue(byPay.contains("A | T1 | OY | 10.00 | 0.00 |  |  |  |  | 10.00 | AREA | IND | SEG | 1 | 1"));
        // B has no VAT rows, so its VAT cells are empty rather than 0.
        assertTrue(byPay.contains("B | T2 | OB |  |  |  | 30.00 | 0.00 |  | 30.00 |  | IND2 |  | 2 | 2"));
        // 130 = 120 + 10 and 80 = 50 + 30, which leaves out org 3's 999; the total line has no
        // growth rate.
        assertTrue(byPay.get(6).startsWith("合计 |  |  | 130.00 | 100.00 |  | 80.00 | 0.00 |  |"));
        // By period, VAT 8 = 7 + 1 against 4 from 2025, so growth is (8 - 4) / 4 = 100.00%; the
        // subtotal is 13 = 8 + 5.
        assertTrue(byPeriod.contains("A | T1 | OX | 8.00 | 4.00 | 100.00% | 5.00 | 0.00 |  | 13.00 | AREA | IND | SEG | 1 | 1"));
        assertTrue(byPeriod.contains("A | T1 | OY | 2.00 | 0.00 |  |  |  |  | 2.00 | AREA | IND | SEG | 1 | 1"));
        assertTrue(byPeriod.contains("B | T2 | OB |  |  |  | 3.00 | 0.00 |  | 3.00 |  | IND2 |  | 2 | 2"));
        assertTrue(byPeriod.get(6).startsWith("合计 |  |  | 10.00 | 4.00 |  | 8.00 | 0.00 |  |"));
        assertEquals(7, byPeriod.size());
    }

    @Test
    void formDefaultsResetSummaryAndColumns() throws Throwable {
        LocalDate now = LocalDate.now();
        // The default range runs from 1 January to the last day of the current month.
        String dates = "startdate=" + now.withDayOfYear(1) + "; enddate=" + now.withDayOfMonth(now.lengthOfMonth()) + ";";
        String months = "开始月份: " + now.getYear() + "-01;  结束月份: " + now.toString().substring(0, 7) + ";  显示同期: 否";
        List<String> out = run(f(1), "query", "startdate=2020-05-01", "enddate=2020-06-01", "op:reset", "query", "taxtype=1", "query");
        // By default every tax type is selected (the list starts 1, 2, 3, 4, 5), orgs is the
        // request org and showFlag is true.
        assertTrue(out.get(0).startsWith("query: taxtype=[1, 2, 3, 4, 5, ") && out.get(0).contains(dates) && out.get(0).endsWith("orgs=[1]; showFlag=true"));
        // With every tax type selected the filter has no 税种 part, and the comparison is off by
        // default.
        assertEquals("filter: 组织: A;  " + months, out.get(1));
        // With the comparison off there are no sntq columns, and the header lists bq_xfs and
        // bq_cjrjybzj besides bq_zzs.
        assertTrue(out.get(2).contains("| bq_zzs | bq_xfs |") && out.get(2).contains("| bq_cjrjybzj | subtotalcol |") && !out.get(2).contains("sntq"));
        // The 5.00 VAT is f's single row paid today; org 1's taxcorg record here has no
        // taxpayertype.
        assertTrue(out.get(3).startsWith("A |  |  | 5.00 |  |"));
        // The first query used indices 0 to 4. After op:reset the second query is back on the
        // default dates, not 2020-05-01 to 2020-06-01.
        assertTrue(out.get(5).contains(dates));
        // After the reset the filter line names no org either.
        assertEquals("filter: " + months, out.get(6));
        // With taxtype=1 the filter names VAT, and bq_zzs is the only tax column left in the
        // header.
        assertEquals("filter: 税种: VAT;  " + months, out.get(11));
        assertEquals("orgcol | taxpayertype | authority | bq_zzs | subtotalcol | managareas | industryname | segment | org | orgid", out.get(12));
        // Request org 2 has no bastax_taxcorg record in f, so the filter carries no org part.
        assertEquals("filter: " + months, run(f(2)).get(1));
    }

    @Test
    void dateChecks() throws Throwable {
        // Each rejected query prints a single error line, so the three results sit at indices 0, 1
        // and 2.
        List<String> out = run(f(1), "startdate=", "query", "startdate=2026-04-01", "enddate=2026-03-31", "query", "startdate=2026-03-20", "enddate=2026-03-05", "query");
        assertEquals("error: 起止日期必须同时维护。", out.get(0));
        // Dates are compared by month: 04-01 after 03-31 crosses months and fails, while 03-20
        // after 03-05 stays in March and passes.
        assertEquals("error: 开始月份不能大于结束月份，请重新选择。", out.get(1));
        assertTrue(out.get(2).startsWith("query: "));
    }
}
