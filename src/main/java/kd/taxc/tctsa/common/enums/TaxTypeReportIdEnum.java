/*
 * Links tax type ids to the columns of TaxanalysisColEnum through the field name bq_<key>. Both
 * enums list the types in the same order, three columns per type after three leading ones, so id n
 * lands on column 3n.
 */
package kd.taxc.tctsa.common.enums;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.taxc.tctsa.common.entity.RowMetaMsgInfo;

/** The tax types of the report; a type's id is its position plus one, its key its lower-case name. */
public enum TaxTypeReportIdEnum {
    ZZS, XFS, QYSDS, GRSDS, ZYS, CSWHJSF, FCS, YHS, CZTDSYS, TDZZS, CCSYS, CPDS, CLGZS, GS, GDZYS, QS, YYS, HBS,
    JYFFJ, DFJYXFFJ, FJSF, SZYS, GFJF, DFSLJSJJ, ZCLJCLF, WHSYJSF, GFCBJ, TWFHF, CJRJYBZJ;

    public static List<Long> getAllTaxTypeIds() {
        // Ids run from 1 to 29 in declaration order, so inserting a constant shifts every later id
        // and breaks the pairing with the columns.
        return Arrays.stream(values()).map(t -> t.ordinal() + 1L).collect(Collectors.toList());
    }

    /** The key of the type with that id, null for an unknown id. */
    public static String getTaxNameByType(long id) {
        return Arrays.stream(values()).filter(t -> t.ordinal() + 1L == id).map(t -> t.name().toLowerCase(Locale.ROOT)).findFirst().orElse(null);
    }

    /** The position of column {@code bq_<key>} in the sorted report columns, 0 for an unknown id. */
    public static int getTaxIndexByType(Long id) {
        // Id 1 gives zzs, field bq_zzs and sort 3; id 2 gives bq_xfs at 6. An unknown id gives
        // bq_null, which matches no column, so the result is 0.
        String field = "bq_" + getTaxNameByType(id);
        return Arrays.stream(TaxanalysisColEnum.values()).map(TaxanalysisColEnum::getRowMetaMsgInfo)
                .filter(info -> info.getFieldKey().equals(field)).mapToInt(RowMetaMsgInfo::getSort).findFirst().orElse(0);
    }
}
