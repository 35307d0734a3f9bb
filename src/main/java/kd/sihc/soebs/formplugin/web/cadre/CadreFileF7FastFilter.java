/*
 * Narrows a cadre-file base-data lookup to rows the current user may see. The data-permission
 * filter comes from the user id, fixed identifiers and an empty map. Rows must also have
 * businessstatus "1", iscurrentversion "1" and initstatus "2". Results are sorted by rulesortnum
 * and then usersortnum. The filters are added after the parent's core filter, so both apply.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import java.util.Collections;

import kd.bos.base.AbstractBasedataController;
import kd.bos.context.RequestContext;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.application.external.SihcHRCSDataPermissionService;

/**
 * 干部档案F7控制器
 */
public class CadreFileF7FastFilter extends AbstractBasedataController {

    @Override
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent args) {
        super.buildBaseDataCoreFilter(args);
        args.setFilterColumnOrderBy("rulesortnum asc,usersortnum asc");
        //系统权限数据过滤
        SihcHRCSDataPermissionService service = new SihcHRCSDataPermissionService();
        QFilter permissionQFilter = service.getPermissionQFilter(new Object[]{
                RequestContext.get().getCurrUserId(),
                "3CUZVOXOG9E8",
                "soebs_cadrefile",
                "47150e89000000ac",
                Collections.emptyMap()});
        args.addQFilter(permissionQFilter);
        args.addQFilter(new QFilter("businessstatus", "=", "1"));
        args.addQFilter(new QFilter("iscurrentversion", "=", "1"));
        args.addQFilter(new QFilter("initstatus", "=", "2"));
        args.setFilterColumnOrderBy("rulesortnum asc,usersortnum asc");
    }
}
