/*
 * Joins the root page id, app, form id and key with underscores, e.g. "root", "soebs", "form1",
 * "12" give "root_soebs_form1_12".
 */
package kd.sihc.soebs.common.util;

/**
 * <p>Title:页面工具</p>
 */
public final class PageUtils {

    private PageUtils() {
    }

    /**
     * Builds the page id of a record's page under a root page, so that the same record opens in the
     * same tab again.
     */
    public static String getPageId(String pk, String app, String formId, String rootPageId) {
        return String.join("_", rootPageId, app, formId, pk);
    }
}
