/*
 * Defines the fixed column set of the tax analysis report and derives each column's metadata from
 * the constant itself. Three leading columns come first. Then come three per tax type (bq_, sntq_,
 * tbzzl_) for 29 types at positions 3 to 89, followed by SUBTOTALCOL at 90 through ORGID at 96.
 */
package kd.taxc.tctsa.common.enums;

import java.util.Locale;

import kd.bos.algo.DataType;
import kd.taxc.tctsa.common.entity.RowMetaMsgInfo;

/**
 * The columns of the tax analysis report, in order. The field key is the lower-case name and the sort the position;
 * amounts ({@code bq_*}, {@code sntq_*}) are decimals, {@code org}/{@code orgid} longs, the rest text.
 */
public enum TaxanalysisColEnum {
    ORGCOL, TAXPAYERTYPE, AUTHORITY,
    BQ_ZZS, SNTQ_ZZS, TBZZL_ZZS, BQ_XFS, SNTQ_XFS, TBZZL_XFS, BQ_QYSDS, SNTQ_QYSDS, TBZZL_QYSDS,
    BQ_GRSDS, SNTQ_GRSDS, TBZZL_GRSDS, BQ_ZYS, SNTQ_ZYS, TBZZL_ZYS, BQ_CSWHJSF, SNTQ_CSWHJSF, TBZZL_CSWHJSF,
    BQ_FCS, SNTQ_FCS, TBZZL_FCS, BQ_YHS, SNTQ_YHS, TBZZL_YHS, BQ_CZTDSYS, SNTQ_CZTDSYS, TBZZL_CZTDSYS,
    BQ_TDZZS, SNTQ_TDZZS, TBZZL_TDZZS, BQ_CCSYS, SNTQ_CCSYS, TBZZL_CCSYS, BQ_CPDS, SNTQ_CPDS, TBZZL_CPDS,
    BQ_CLGZS, SNTQ_CLGZS, TBZZL_CLGZS, BQ_GS, SNTQ_GS, TBZZL_GS, BQ_GDZYS, SNTQ_GDZYS, TBZZL_GDZYS,
    BQ_QS, SNTQ_QS, TBZZL_QS, BQ_YYS, SNTQ_YYS, TBZZL_YYS, BQ_HBS, SNTQ_HBS, TBZZL_HBS,
    BQ_JYFFJ, SNTQ_JYFFJ, TBZZL_JYFFJ, BQ_DFJYXFFJ, SNTQ_DFJYXFFJ, TBZZL_DFJYXFFJ, BQ_FJSF, SNTQ_FJSF, TBZZL_FJSF,
    BQ_SZYS, SNTQ_SZYS, TBZZL_SZYS, BQ_GFJF, SNTQ_GFJF, TBZZL_GFJF, BQ_DFSLJSJJ, SNTQ_DFSLJSJJ, TBZZL_DFSLJSJJ,
    BQ_ZCLJCLF, SNTQ_ZCLJCLF, TBZZL_ZCLJCLF, BQ_WHSYJSF, SNTQ_WHSYJSF, TBZZL_WHSYJSF, BQ_GFCBJ, SNTQ_GFCBJ, TBZZL_GFCBJ,
    BQ_TWFHF, SNTQ_TWFHF, TBZZL_TWFHF, BQ_CJRJYBZJ, SNTQ_CJRJYBZJ, TBZZL_CJRJYBZJ,
    /**
     * ISSUMLINE sits at 94, ORG at 95 and ORGID at 96. Adding a constant here moves no tax column,
     * but inserting one earlier shifts every later sort.
     */
    SUBTOTALCOL, MANAGAREAS, INDUSTRYNAME, SEGMENT, ISSUMLINE, ORG, ORGID;

    public RowMetaMsgInfo getRowMetaMsgInfo() {
        String key = name().toLowerCase(Locale.ROOT);
        // The prefix alone decides the type, so tbzzl_* and subtotalcol stay text; only org and
        // orgid are longs.
        DataType type = key.startsWith("bq_") || key.startsWith("sntq_") ? DataType.BigDecimalType
                : this == ORG || this == ORGID ? DataType.LongType : DataType.StringType;
        // Builds a new RowMetaMsgInfo on every call, with sort taken from the ordinal, so the
        // order of the constants is the report's column order.
        return new RowMetaMsgInfo(key, type, ordinal());
    }
}
