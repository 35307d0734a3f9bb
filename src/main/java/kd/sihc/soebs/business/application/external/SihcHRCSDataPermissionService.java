/*
 * Forwards the params array unchanged to getDataRule of the hrcs IHRCSDataPermissionService and
 * casts the answer to QFilter; an answer of any other type throws ClassCastException.
 */
package kd.sihc.soebs.business.application.external;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * <p>Title:数据权限外部服务</p>
 */
public class SihcHRCSDataPermissionService {

    /**
     * Returns the data-permission filter of the user on the entity and permission item.
     *
     * @param params user id, app id, entity, permission item id and a map of options
     */
    public QFilter getPermissionQFilter(Object[] params) {
        return (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRule", params);
    }
}
