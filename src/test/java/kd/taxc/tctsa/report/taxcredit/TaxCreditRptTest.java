/*
 * Drives tctsa_taxcredit_rpt from two sources. dysds reads tpo_declare_main_tsd headers with their
 * tpo_declare_detail_tsd cells; qysds reads tcvat_nsrxx declarations with their
 * tccit_qysds_a107050 lines. Every record builder ends its record with a comma, and run strips
 * ",]" so each list closes. Tests check which declarations count, how cells map onto year columns,
 * rounding, each source's defaults, and the rules on query periods.
 */
package kd.taxc.tctsa.report.taxcredit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.taxc.tctsa.report.ReportRun;

class TaxCreditRptTest {
    private static final String F = "tctsa_taxcredit_rpt";
    /**
     * With no permissions the default org list is empty, so queries show orgs=[].
     */
    private static final String EMPTY = "{'entities':{}}";
    /**
     * User 1 may see orgs 1 to 3, but org 3 has taxationsys 2 and org 4 belongs to user 2, so the
     * default orgs are [1, 2].
     */
    private static final String ORGS = "{'user':1,'entities':{'perm_userorg':[{'user':1,'org':1},{'user':1,'org':2},{'user':1,'org':3},"
            + "{'user':2,'org':4}],'bastax_taxcorg':[{'org':1,'taxationsys':1},{'org':2,'taxationsys':1},{'org':3,'taxationsys':2},"
            + "{'org':4,'taxationsys':1}],";
    private static final String TAIL = " | xj | bnsjdmse | kjzyhnddmse | dqnfsxdme | issumline | orgid";

    private static String run(String data, String... actions) throws Throwable {
        // The replace also applies to any value that contains ",]".
        return ReportRun.run(data.replace(",]", "]"), F, actions);
    }

    private static void has(String out, String... lines) {
        // Joining with "\n" means the lines must appear next to each other and in this order. On
        // failure the whole output is printed.
        assertTrue(out.contains(String.join("\n", lines)), out);
    }

    /**
     * templatetype is written as a quoted string; isadjustperiod is a JSON boolean.
     */
    private static String m(int id, int org, String end, String st, int sys, int tpl, boolean adj) {
        return String.format("{'id':%d,'org':%d,'org.name':'O%d','skssqz':'%s','billstatus':'%s','taxsystem':%d,'templatetype':'%d',"
                + "'isadjustperiod':%b},", id, org, org, end, st, sys, tpl, adj);
    }

    /**
     * entryid matches the id of an m record, and cellnumber reads as row#column, e.g.
     * preyear5#kzbndmdje.
     */
    private static String c(int entry, String cell, String value) {
        return "{'entryid':" + entry + ",'cellnumber':'" + cell + "','value':'" + value + "'},";
    }

    /**
     * Every record is for org 1 and ends 2024-12-31; only the start, status and type vary.
     */
    private static String n(int id, String start, String st, String type) {
        return "{'id':" + id + ",'org':1,'org.name':'O1','type':'" + type + "','skssqq':'" + start + "','skssqz':'2024-12-31','billstatus':'"
                + st + "'},";
    }

    /**
     * sbbid matches an n record's id, and ewblxh is the line number within that declaration.
     */
    private static String l(int sbbid, int line, String values) {
        return "{'sbbid':" + sbbid + ",'ewblxh':'" + line + "'," + values + "},";
    }

    @Test
    void dysds() throws Throwable {
        String d = "2024-12-31";
        // On the 12-31 query only 10 (status C) and 11 (B) count. 12 has status A, 13 template 2,
        // 14 is not an adjustment period, 15 has tax system 2, 16 ends 11-30, 17 is org 3 and 18
        // is org 4.
        StringBuilder data = new StringBuilder(ORGS + "'tpo_declare_main_tsd':[").append(m(10, 1, d, "C", 1, 1, true))
                .append(m(11, 2, d, "B", 1, 1, true)).append(m(12, 1, d, "A", 1, 1, true)).append(m(13, 1, d, "B", 1, 2, true))
                .append(m(14, 1, d, "B", 1, 1, false)).append(m(15, 1, d, "B", 2, 1, true)).append(m(16, 1, "2024-11-30", "B", 1, 1, true))
                .append(m(17, 3, d, "B", 1, 1, true)).append(m(18, 4, d, "B", 1, 1, true)).append("],'tpo_declare_detail_tsd':[")
                .append(c(10, "preyear5#kzbndmdje", "12.345")).append(c(10, "preyear4#kzbndmdje", "")).append(c(10, "preyear1#kzbndmdje", "5"))
                .append(c(10, "curyear#kzbndmdje", "6")).append(c(10, "bnsjdm_hj#bnsjdmdgndse", "7"))
                .append(c(10, "kjzyhnddmdse_hj#kjzyhnddmdse", "8")).append(c(10, "preyear5#bnsjdmdgndse", "2"))
                .append(c(11, "preyear5#kzbndmdje", "3")).append(c(11, "curyear#kzbndmdje", "4"));
        // Each of 12 to 18 carries 100 for the current year, so any declaration counted by mistake
        // would show.
        for (int e = 12; e <= 18; e++) {
            data.append(c(e, "curyear#kzbndmdje", "100"));
        }
        // 12-31 to 12-31 is the year-end adjustment period; the second query moves the start to
        // 12-01, a full month.
        String out = run(data + "]}}", "startdate=" + d, "enddate=" + d, "query", "startdate=2024-12-01", "query");
        // For O1, preyear5 maps to 2019 (end year minus 5), preyear1 to 2023 and curyear to 2024.
        // 12.345 rounds to 12.35, and the empty preyear4 prints as a bare 0. xj 23.35 = 12.345 + 5
        // + 6, and dqnfsxdme 10.35 = 12.345 - 2, the preyear5 bnsjdmdgndse.
        has(out, "query: orgs=[1, 2]; startdate=2024-12-31; enddate=2024-12-31; sourcetype=dysds; zt_type=1; showtype=1",
                "filter: orgs, startdate, enddate, sourcetype, zt_type",
                "orgcol | 2019年 | 2020年 | 2021年 | 2022年 | 2023年 | 2024年" + TAIL,
                "O1 | 12.35 | 0 | 0 | 0 | 5.00 | 6.00 | 23.35 | 7.00 | 8.00 | 10.35 | 0 | 1",
                "O2 | 3.00 | 0 | 0 | 0 | 0 | 4.00 | 7.00 | 0 | 0 | 3.00 | 0 | 2",
                "合计 | 15.35 | 0 | 0 | 0 | 5.00 | 10.00 | 30.35 | 7.00 | 8.00 | 13.35 | 1 | null",
                "query: orgs=[1, 2]; startdate=2024-12-01");
        // The monthly query counts only declaration 14, the non-adjustment one, so O1 shows 100 in
        // 2024 and O2 drops out.
        assertTrue(out.endsWith(TAIL + "\nO1 | 0 | 0 | 0 | 0 | 0 | 100.00 | 100.00 | 0 | 0 | 0 | 0 | 1\n"
                + "合计 | 0 | 0 | 0 | 0 | 0 | 100.00 | 100.00 | 0 | 0 | 0 | 1 | null\n"), out);
    }

    @Test
    void qysds() throws Throwable {
        // Only 20 (B) and 21 (C) count: 22 has status A, 23 type x, and 24 starts 02-01.
        String data = ORGS + "'tcvat_nsrxx':[" + n(20, "2024-01-01", "B", "qysdsnb") + n(21, "2024-01-01", "C", "qysdsnb")
                + n(22, "2024-01-01", "A", "qysdsnb") + n(23, "2024-01-01", "B", "x") + n(24, "2024-02-01", "B", "qysdsnb")
                + "],'tccit_qysds_a107050':[" + l(20, 1, "'bnkdmse':100.004,'xj':40,'bnsjdmdgndse':25") + l(20, 3, "'bnkdmse':30,'xj':2")
                + l(20, 6, "'bnkdmse':60,'xj':5") + l(20, 7, "'bnsjdmdgndse':7,'bnkdmse':99") + l(20, 8, "'kjzyhnddmdse':8")
                + l(21, 6, "'bnkdmse':10,'xj':1") + l(22, 6, "'bnkdmse':500") + l(23, 6, "'bnkdmse':500") + l(24, 6, "'bnkdmse':500") + "]}}";
        // The output holds rows although no query action is given.
        String out = run(data, "sourcetype=qysds", "startdate=2024-01-01", "enddate=2024-12-31");
        // Each year is bnkdmse less xj: ewblxh 1 gives 100.004 - 40 = 60.00 in 2019, 3 gives 30 -
        // 2 = 28 in 2021, and 6 gives 60 - 5 = 55 in 2024. ewblxh 7 gives bnsjdmse 7 (its bnkdmse
        // 99 is not used), 8 gives kjzyhnddmse 8, and dqnfsxdme 35 = 60.004 - 25. Declaration 21
        // gets its own row, 10 - 1 = 9, and the total is 64 = 55 + 9.
        has(out, "O1 | 60.00 | 0 | 28.00 | 0 | 0 | 55.00 | 143.00 | 7.00 | 8.00 | 35.00 | 0 | 1",
                "O1 | 0 | 0 | 0 | 0 | 0 | 9.00 | 9.00 | 0 | 0 | 0 | 0 | 1",
                "合计 | 60.00 | 0 | 28.00 | 0 | 0 | 64.00 | 152.00 | 7.00 | 8.00 | 35.00 | 1 | null",
                "hidden: zt_type");
    }

    /**
     * Builds the output expected when the form opens on empty data: year columns from the end year
     * minus 5 to the end year, and zt_type in the filter only for dysds.
     */
    private static String open(LocalDate start, LocalDate end, String source) {
        StringBuilder years = new StringBuilder("orgcol");
        for (int y = end.getYear() - 5; y <= end.getYear(); y++) {
            years.append(" | ").append(y).append("年");
        }
        return "query: orgs=[]; startdate=" + start + "; enddate=" + end + "; sourcetype=" + source + "; zt_type=1; showtype=1\nfilter: orgs, "
                + "startdate, enddate, sourcetype" + ("dysds".equals(source) ? ", zt_type\n" : "\n") + years + TAIL + "\n";
    }

    @Test
    void form() throws Throwable {
        LocalDate month = LocalDate.now().minusMonths(1).withDayOfMonth(1);
        LocalDate year = LocalDate.now().minusYears(1).withDayOfYear(1);
        String lastMonth = open(month, month.withDayOfMonth(month.lengthOfMonth()), "dysds");
        // dysds opens on the last full calendar month.
        assertEquals(lastMonth, run(EMPTY));
        // qysds switches to the whole of last year and hides zt_type.
        assertEquals(open(year, year.withMonth(12).withDayOfMonth(31), "qysds") + "hidden: zt_type\n", run(EMPTY, "sourcetype=qysds"));
        String back = run(EMPTY, "sourcetype=qysds", "sourcetype=dysds");
        // Switching back to dysds restores last month's dates, though only the echo line and the
        // trailing header are compared.
        assertTrue(back.startsWith(lastMonth.substring(0, lastMonth.indexOf('\n'))) && back.endsWith(TAIL + "\n"), back);
    }

    @Test
    void periodChecks() throws Throwable {
        // Fields persist between queries, so each step changes only the fields it names.
        String out = run(EMPTY, "startdate=", "query", "startdate=2024-12-02", "enddate=2024-12-31", "query", "startdate=2024-12-01",
                "enddate=2024-12-30", "query", "enddate=2024-12-31", "query", "startdate=2024-10-01", "query", "startdate=2024-11-01", "query",
                "startdate=2024-01-01", "query", "startdate=2024-12-05", "enddate=2024-12-05", "query", "startdate=2025-01-01", "query",
                "sourcetype=qysds", "query", "startdate=2024-12-01", "enddate=2024-12-31", "query", "startdate=2024-12-31", "query",
                "startdate=2024-01-01", "query", "startdate=2024-02-01", "enddate=2025-01-31", "query", "sourcetype=", "query");
        String d = "查询期间需输入完整月度、季度或年末调整期。";
        String q = "查询期间需输入完整年度。";
        // In order: the start date is empty; 12-02 and 12-30 leave months incomplete; December and
        // the October to December quarter pass; November to December and January to December fail
        // for dysds; 12-05 to 12-05 passes; 2025-01-01 to 12-05 fails. Switching to qysds resets
        // the dates to last year and passes. Under qysds, December and 12-31 alone fail, 01-01 to
        // 12-31 passes, and 02-01 to 2025-01-31 fails. An empty source gives its own message.
        assertEquals(Arrays.asList("起止日期必须同时维护。", d, d, "ok", "ok", d, d, "ok", d, "ok", q, q, "ok", q, "统计数据源不能为空。"),
                Arrays.stream(out.split("\n")).filter(s -> s.startsWith("error: ") || s.startsWith("query: "))
                        .map(s -> s.startsWith("query") ? "ok" : s.substring(7)).collect(Collectors.toList()));
    }
}
