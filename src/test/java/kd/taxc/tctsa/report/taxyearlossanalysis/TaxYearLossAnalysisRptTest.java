/*
 * Drives tctsa_yearloss_rpt. Each row is one annual qysdsnb declaration with taxlimit year ending
 * on the query year's 31 December, for a permitted org whose tax org has taxationsys 1. Its
 * tccit_qysds_a106000 lines supply one column per year plus nextyearloss and currentyearloss, and
 * a 合计 row with issumline 1 comes last. yearlimit sets how many years show. The last test calls
 * the query plugin directly to show that each instance keeps its own year and limit.
 */
package kd.taxc.tctsa.report.taxyearlossanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tctsa.report.ReportRun;

class TaxYearLossAnalysisRptTest {
    private static final String E = "2023-12-31";
    // 501 (org 11) and 502 (org 12) count; 503 is not a CHN tax org, 504 not permitted, 505-507 are of another
    // type, tax limit or period. 502: lines 3, 8 and 11 give a current-year loss of 200 each (11 through |qyndynbe|),
    // 9 (qyndynbe 0) and 10 (kjz not 0) none.
    private static final String D = "{'user':1,'entities':{'bos_org':[{'id':12,'name':'B'}],"
            + "'perm_userorg':[{'user':1,'org':11},{'user':1,'org':12},{'user':1,'org':13},{'user':2,'org':14}],"
            + "'bastax_taxcorg':[{'id':11,'org':11,'org.name':'甲','taxationsys':1},{'id':12,'org':12,'org.name':'乙',"
            + "'taxationsys':1},{'id':13,'org':13,'taxationsys':2},{'id':14,'org':14,'taxationsys':1}],'tcvat_nsrxx':["
            + decl(501, 11, "qysdsnb", "year", E) + decl(502, 12, "qysdsnb", "year", E) + decl(503, 13, "qysdsnb", "year", E)
            + decl(504, 14, "qysdsnb", "year", E) + decl(505, 11, "qysdsjb", "year", E) + decl(506, 11, "qysdsnb", "season", E)
            + decl(507, 11, "qysdsnb", "year", "2023-06-30") + "{}],'tccit_qysds_a106000':[" + lines() + "{}]}}";

    private static String decl(int id, int org, String type, String limit, String end) {
        return "{'id':" + id + ",'org':" + org + ",'type':'" + type + "','taxlimit':'" + limit
                + "','skssqq':'2023-01-01','skssqz':'" + end + "'},";
    }

    /**
     * For every sbbid except 502, kjz = ewblxh × (sbbid - 500). 501 gives 1 to 11, and the
     * excluded declarations carry multiples that would show if counted.
     */
    private static String lines() {
        String s = "";
        String loss = "'qyndynbe':-500,'hj':200,'sjnbe':100";
        for (int i = 1; i < 12; i++) {
            for (int sbb = 501; sbb < 508; sbb++) {
                s += "{'sbbid':" + sbb + ",'ewblxh':" + i + "," + (sbb != 502 ? "'kjz':" + i * (sbb - 500)
                        : i == 3 || i == 8 ? loss : i == 9 ? "'hj':50" : i == 10 ? "'kjz':10," + loss
                        : i == 11 ? "'qyndynbe':500,'hj':200,'sjnbe':100" : "'kjz':" + i) + "},";
            }
        }
        return s;
    }

    /**
     * Builds a header with one year column from `from` through 2023.
     */
    private static String captions(int from) {
        String s = "orgcol";
        for (int y = from; y < 2024; y++) {
            s += " | " + y + "年";
        }
        return s + " | nextyearloss | currentyearloss | issumline | orgid\n";
    }

    @Test
    void rowPerDeclarationOfPermittedChnOrgsAndTotalLast() throws Throwable {
        String out = ReportRun.run(D, "tctsa_yearloss_rpt", "startdate=2023-01-01");
        // yearlimit defaults to 2, and orgs to 11 and 12.
        assertTrue(out.contains("query: startdate=2023-01-01; yearlimit=2; showtype=1; orgs=[11, 12]; showFlag=true\n"), out);
        // yearlimit 2 gives eleven year columns, 2013 to 2023, one per ewblxh 1 to 11.
        assertTrue(out.contains(captions(2013)), out);
        // nextyearloss 66 = 1 + 2 + … + 11, and with no losses currentyearloss is 0.
        assertTrue(out.contains("\n甲 | 1 | 2 | 3 | 4 | 5 | 6 | 7 | 8 | 9 | 10 | 11 | 66 | 0 | 0 | 11\n"), out);
        // 35 = 1 + 2 + 4 + 5 + 6 + 7 + 10, and 600 = three losses of 200.
        assertTrue(out.contains("\n乙 | 1 | 2 | 0 | 4 | 5 | 6 | 7 | 0 | 0 | 10 | 0 | 35 | 600 | 0 | 12\n"), out);
        // 101 = 66 + 35.
        assertTrue(out.endsWith("\n合计 | 2 | 4 | 3 | 8 | 10 | 12 | 14 | 8 | 9 | 20 | 11 | 101 | 600 | 1 | null\n"), out);
    }

    @Test
    void fiveYearLimitHidesOldestYearsAndTotalsLinesSixToEleven() throws Throwable {
        // yearlimit 1 keeps 2018 to 2023, from ewblxh 6 to 11, so nextyearloss is 6 + 7 + 10 = 23.
        // currentyearloss is 400 from ewblxh 8 and 11, since ewblxh 3's 200 drops out.
        String out = ReportRun.run(D, "tctsa_yearloss_rpt", "orgs=12", "startdate=2023-01-01", "yearlimit=1");
        assertTrue(out.endsWith(captions(2018) + "乙 | 6 | 7 | 0 | 0 | 10 | 0 | 23 | 400 | 0 | 12\n"
                + "合计 | 6 | 7 | 0 | 0 | 10 | 0 | 23 | 400 | 1 | null\n"), out);
    }

    @Test
    void refusedWithoutPeriodAndNoRowsWithoutDeclarations() throws Throwable {
        // Without a period the query is refused, and flexpanelap is hidden.
        assertEquals("error: 请先选择查询期间。\nhidden: flexpanelap\n", ReportRun.run(D, "tctsa_yearloss_rpt"));
        // A 2022 start gives a 2012 to 2022 header and no rows, since every declaration ends in
        // 2023.
        assertTrue(ReportRun.run(D, "tctsa_yearloss_rpt", "startdate=2022-01-01").endsWith(captions(2012).replace(" | 2023年", "")));
    }

    private static ReportQueryParam param(String startdate, String yearlimit) {
        ReportQueryParam param = new ReportQueryParam();
        // Builds the filter the query plugin reads: orgs as a list of Long, startdate as a Date
        // from DateUtils, and yearlimit and showtype as strings.
        param.getFilter().getFilterItems().addAll(Arrays.asList(new FilterItemInfo("orgs", Arrays.asList(12L), null),
                new FilterItemInfo("startdate", DateUtils.stringToDate(startdate), null), new FilterItemInfo("yearlimit", yearlimit, null),
                new FilterItemInfo("showtype", "1", null), new FilterItemInfo("showFlag", true, null)));
        return param;
    }

    @Test
    void eachRequestKeepsItsOwnYearAndYearLimit() throws Throwable {
        ReportRun.run(D, "tctsa_yearloss_rpt", "startdate=2023-01-01");
        TaxYearLossAnalysisRptQueryPlugin first = new TaxYearLossAnalysisRptQueryPlugin();
        // The second plugin queries another year and limit after this one, yet this one's columns
        // still hide pretenyear under the five-year limit and caption thisyear 2023年.
        first.query(param("2023-01-01", "1"), null);
        new TaxYearLossAnalysisRptQueryPlugin().query(param("2020-01-01", "2"), null);
        List<AbstractReportColumn> columns = first.getColumns(Arrays.asList(new ReportColumn("pretenyear"), new ReportColumn("thisyear")));
        assertTrue(((ReportColumn) columns.get(0)).isHide());
        assertEquals("2023年", String.valueOf(columns.get(1).getCaption()));
    }
}
