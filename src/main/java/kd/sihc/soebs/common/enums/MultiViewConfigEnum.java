/*
 * Names each multi-view configuration by its fixed numeric id, so code refers to the constant
 * rather than the bare number.
 */
package kd.sihc.soebs.common.enums;

/**
 * <p>Title:多视图配置</p>
 * The multi-view configurations (soebs_multiviewconfig) by their ids.
 */
public enum MultiViewConfigEnum {
    /** 干部档案 */
    CADREFILE(1010L);

    private final Long id;

    MultiViewConfigEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
