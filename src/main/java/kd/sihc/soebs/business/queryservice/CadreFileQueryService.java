/*
 * Looks up cadre files (soebs_cadrefile), cadre identities and cadre-file state through
 * HRBaseServiceHelper. The two name-and-number lookups share cadreFilters. getPerCadre adds the
 * current user's data-permission filter on top, so its result is always a subset of what
 * getCadreByNumberAndName returns. The remaining methods each read one record to answer which file
 * is current, whether a file has changed, or whether its managing org is still among those
 * ManageOrgService returns.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.application.external.SihcHRCSDataPermissionService;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;

/**
 * <p>Title:干部档案查询</p>
 */
public class CadreFileQueryService {

    /**
     * Returns the current, effective cadre files of the person of that number and name, all fields.
     */
    public DynamicObject[] getCadreByNumberAndName(String number, String name) {
        return new HRBaseServiceHelper("soebs_cadrefile").loadDynamicObjectArray(cadreFilters(number, name));
    }

    /**
     * Returns those of the cadre files of getCadreByNumberAndName that the current user may see
     * under the data permission of the cadre files.
     */
    public DynamicObject[] getPerCadre(String number, String name) {
        // The filter is requested for the current user and the cadre-file entity using fixed app
        // and permission-item keys, with an empty map as the last argument.
        QFilter permissionFilter = new SihcHRCSDataPermissionService().getPermissionQFilter(new Object[]{
            RequestContext.get().getCurrUserId(), "3CUZVOXOG9E8", "soebs_cadrefile", "47150e89000000ac",
            Collections.emptyMap()});
        // The filters are copied into an ArrayList because a list from Arrays.asList alone cannot
        // take the extra permission filter.
        List<QFilter> filters = new ArrayList<>(Arrays.asList(cadreFilters(number, name)));
        // A null permission filter adds nothing, so the result then equals that of
        // getCadreByNumberAndName.
        if (permissionFilter != null) {
            filters.add(permissionFilter);
        }
        return new HRBaseServiceHelper("soebs_cadrefile").loadDynamicObjectArray(filters.toArray(new QFilter[0]));
    }

    /**
     * The person's cadre files that are effective, current and initialized (as the cadre file F7
     * lists them).
     */
    private static QFilter[] cadreFilters(String number, String name) {
        // All five conditions must hold together; a person with the right number but another name
        // finds nothing.
        return new QFilter[]{new QFilter("person.number", "=", number), new QFilter("person.name", "=", name),
            new QFilter("businessstatus", "=", "1"), new QFilter("iscurrentversion", "=", "1"),
            new QFilter("initstatus", "=", "2")};
    }

    /**
     * Returns the id of the person's current cadre file, or 0.
     */
    public long getCadreByPerson(long personId) {
        // Versions whose iscurrentversion is not "1" are ignored, so a person with only older
        // versions gives 0.
        DynamicObject cadreFile = new HRBaseServiceHelper("soebs_cadrefile").queryOne("id",
            new QFilter[]{new QFilter("person", "=", personId), new QFilter("iscurrentversion", "=", "1")});
        return cadreFile == null ? 0L : cadreFile.getLong("id");
    }

    /**
     * Returns the effective cadre identities (soecs_empcadre) of the employees, with their employee,
     * person and appointment-and-removal relation.
     */
    public DynamicObject[] queryCadreEmpcadre(List<Long> employeeIds) {
        QFilter filter = new QFilter("employee", "in", employeeIds).and(new QFilter("businessstatus", "=", "1"));
        // Only these three fields are selected for the returned objects.
        return new HRBaseServiceHelper("soecs_empcadre").query("employee,person,appremoverel", filter.toArray());
    }

    /**
     * Returns whether the file (a row of billFormId) a page shows has changed since: it is gone or
     * no longer the current version.
     */
    public Boolean getCadreFileChanged(String billFormId, Long fileId) {
        DynamicObject file = new HRBaseServiceHelper(billFormId).queryOne("iscurrentversion", fileId);
        // A file that no longer exists counts as changed, the same as one that has been
        // superseded.
        return file == null || !"1".equals(file.getString("iscurrentversion"));
    }

    /**
     * Returns whether the cadre file's managing org is no longer an enabled managing org.
     */
    public boolean isChangeManageOrg(Long fileId) {
        DynamicObject file = new HRBaseServiceHelper("soebs_cadrefile").queryOne("manageorg", fileId);
        // A missing file gives false; only an existing file whose manageorg.id is absent from the
        // set returned by ManageOrgService counts as changed.
        return file != null && !ManageOrgService.getInstance().getManageOrgByRef().contains(file.getLong("manageorg.id"));
    }
}
