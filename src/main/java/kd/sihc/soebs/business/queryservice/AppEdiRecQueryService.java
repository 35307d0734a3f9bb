/*
 * Loads approval forms (soebs_appediform) and admin orgs through HRBaseServiceHelper; each method
 * builds its own QFilter and returns what it loads. The per-person and per-cadre-file lookups
 * share notArchived, so they see only non-archived forms. The name-and-number lookup instead
 * matches the data version exactly. No state is kept between calls.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <p>Title:任免审批表查询</p>
 */
public class AppEdiRecQueryService {

    /**
     * The filter of the forms that are no archived version (datavertype "2"; unset counts as current).
     */
    public static QFilter notArchived() {
        // A SQL != comparison never matches NULL, so forms whose datavertype is unset need their
        // own branch to be kept.
        return new QFilter("datavertype", "!=", "2").or(new QFilter("datavertype", "is null", null));
    }

    /**
     * The approval form of the id, all fields; null when it is gone.
     */
    public DynamicObject queryAppEdiRec(Object pk) {
        return new HRBaseServiceHelper("soebs_appediform").queryOne(pk);
    }

    /**
     * Returns the approval forms of the person by name and number, of the data version ("1" the
     * current form, "2" an archived version) and the source ("0" cadre management), all fields.
     */
    public DynamicObject[] queryAppEdiRec(String name, String number, String dataVerType, String resource) {
        // All four conditions must match; the result can hold any number of forms, including none.
        QFilter filter = new QFilter("username", "=", name).and(new QFilter("personnum", "=", number))
            .and(new QFilter("datavertype", "=", dataVerType)).and(new QFilter("resource", "=", resource));
        return new HRBaseServiceHelper("soebs_appediform").loadDynamicObjectArray(filter.toArray());
    }

    /**
     * The approval forms of the ids, all fields, in the order of the ids.
     */
    public DynamicObject[] queryAppEdiRecArr(List<Long> pks) {
        DynamicObject[] forms = new HRBaseServiceHelper("soebs_appediform").loadDynamicObjectArray(pks.toArray());
        // The forms are sorted by each id's position in pks, so pks [9, 4] puts the form of 9
        // first; ids that have no form are simply absent.
        Arrays.sort(forms, Comparator.comparingInt(form -> pks.indexOf(form.getLong("id"))));
        return forms;
    }

    /**
     * The stored approval form of the person from the source and, when not 0, the appointment;
     * archived versions (datavertype "2") left out.
     */
    public DynamicObject queryAppSPB(long personId, String resource, long appRemId) {
        QFilter filter = new QFilter("personid", "=", personId).and(new QFilter("resource", "=", resource))
            .and(notArchived());
        // A value of 0 means no appointment was given, so the billid condition is added only for a
        // real id.
        if (appRemId != 0L) {
            filter.and(new QFilter("billid", "=", appRemId));
        }
        return new HRBaseServiceHelper("soebs_appediform").queryOne(null, filter.toArray());
    }

    /**
     * The stored approval forms of the cadre files from the source, archived versions (datavertype "2")
     * left out, all fields.
     */
    public DynamicObject[] queryAppEdiRecByCadId(List<Long> cadreFileIds, String resource) {
        QFilter filter = new QFilter("cadrefileid", "in", cadreFileIds).and(new QFilter("resource", "=", resource))
            .and(notArchived());
        return new HRBaseServiceHelper("soebs_appediform").loadDynamicObjectArray(filter.toArray());
    }

    /**
     * The admin orgs of the ids (id, number, name), ordered by number.
     */
    public List<DynamicObject> queryAdminOrgByIds(List<Long> ids) {
        // The sorting by number happens in the query; Arrays.asList returns a fixed-size list, so
        // callers cannot add or remove elements.
        return Arrays.asList(new HRBaseServiceHelper("bos_adminorg").query("id,number,name",
                new QFilter[]{new QFilter("id", "in", ids)}, "number"));
    }
}
