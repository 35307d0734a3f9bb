/*
 * Lists the pages a reserve-cadre page can be opened from, each with the fixed string key that
 * other code compares against.
 */
package kd.sihc.soebs.common.constants.bakcadre;

/**
 * <p>Title:后备干部人员页面来源</p>
 * Where a researcher page was opened from; the key is passed as the "resourceType" parameter.
 */
public enum ResourceType {
    /** 呈报审批新增 */
    REPORT_APPR_ADD("reportappradd"),
    /** 推荐 */
    RECOMMENDATION("recommendation"),
    /** 调研计划任务明细 */
    SURVER_PLAN_TASK_DET("surverplantaskdet");

    public final String key;

    ResourceType(String key) {
        this.key = key;
    }
}
