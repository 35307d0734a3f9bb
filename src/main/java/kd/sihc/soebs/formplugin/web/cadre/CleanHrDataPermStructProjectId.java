/*
 * Strips the HR data-permission structure project id from a view's show parameter, so lists opened
 * from that view are not narrowed by it.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import kd.bos.form.IFormView;

/**
 * <p>Title:清除数据权限结构方案</p>
 */
public final class CleanHrDataPermStructProjectId {

    private static final String HR_DATA_PERM_STRUCT_PROJECT_ID = "hrDataPermStructProjectId";

    private CleanHrDataPermStructProjectId() {
    }

    /**
     * Removes the HR data-permission structure project id that the view's show parameter carries, so that it
     * does not narrow the list.
     */
    public static void cleanDataPermStructProjectId(IFormView view) {
        // The show parameter is cached again only when a value was actually removed, so that later
        // requests see the change. When nothing was there, nothing is written.
        if (view.getFormShowParameter().getCustomParams().remove(HR_DATA_PERM_STRUCT_PROJECT_ID) != null) {
            view.cacheFormShowParameter();
        }
    }
}
