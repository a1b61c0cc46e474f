/*
 * Gives each taxation system constant its numeric id; CHN has id 1, which org queries compare
 * against.
 */
package kd.taxc.bdtaxr.common.enums;

/** Taxation systems. */
public enum TaxationsysMappingEnum {
    CHN(1L);

    private final Long id;

    TaxationsysMappingEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
