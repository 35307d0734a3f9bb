package kd.sihc.soebs.business.formservice;

import java.util.List;

import kd.bos.form.operate.FormOperate;

/**
 * <p>Title:数据权限校验</p>
 * Data-permission checks of the appointing-process records.
 */
public final class PermCheckHelper {

    private PermCheckHelper() {
    }

    /**
     * Checks the operation's permission on the records and records the result on the operation.
     */
    public static void permCheckVariable(FormOperate formOperate, List<Long> ids, String billFormId, String entity) {
        throw new UnsupportedOperationException("PermCheckHelper.permCheckVariable");
    }

    /**
     * Returns whether the current user holds the permission item on all the records.
     */
    public static boolean permCheckVariable(String permItem, List<Long> ids, String billFormId, String entity) {
        throw new UnsupportedOperationException("PermCheckHelper.permCheckVariable");
    }

    public static String noPermMessage() {
        throw new UnsupportedOperationException("PermCheckHelper.noPermMessage");
    }
}
