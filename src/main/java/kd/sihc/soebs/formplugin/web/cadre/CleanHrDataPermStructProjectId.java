package kd.sihc.soebs.formplugin.web.cadre;

import kd.bos.form.IFormView;

/**
 * <p>Title:清除数据权限结构方案</p>
 */
public final class CleanHrDataPermStructProjectId {

    private CleanHrDataPermStructProjectId() {
    }

    /**
     * Removes the HR data-permission structure project id that the view carries.
     */
    public static void cleanDataPermStructProjectId(IFormView view) {
        throw new UnsupportedOperationException("CleanHrDataPermStructProjectId.cleanDataPermStructProjectId");
    }
}
