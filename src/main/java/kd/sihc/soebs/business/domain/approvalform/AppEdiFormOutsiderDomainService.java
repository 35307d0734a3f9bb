package kd.sihc.soebs.business.domain.approvalform;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;

/**
 * <p>Title:外部人员领域服务</p>
 * Outside persons (soecs_appremperson) and their approval forms.
 */
public class AppEdiFormOutsiderDomainService {

    /**
     * Returns the id of the outsider with the ID number, or with the phone and name; 0 when none.
     */
    public long getOutsiderId(String idNumber, String name, String phone) {
        throw new UnsupportedOperationException("AppEdiFormOutsiderDomainService.getOutsiderId");
    }

    public DynamicObject queryOne(long id) {
        throw new UnsupportedOperationException("AppEdiFormOutsiderDomainService.queryOne");
    }

    public DynamicObject queryOneByIdNumber(String idNumber) {
        throw new UnsupportedOperationException("AppEdiFormOutsiderDomainService.queryOneByIdNumber");
    }

    public DynamicObject queryOneByPhone(String phone, String name) {
        throw new UnsupportedOperationException("AppEdiFormOutsiderDomainService.queryOneByPhone");
    }

    public long saveOrUpdate(DynamicObject outsider) {
        throw new UnsupportedOperationException("AppEdiFormOutsiderDomainService.saveOrUpdate");
    }

    /**
     * Builds and saves the outsider's approval form from the person.
     */
    public void buildOutsiderDyn(Person person, String phone, long adminOrgId, long outsiderId, long orgId) {
        throw new UnsupportedOperationException("AppEdiFormOutsiderDomainService.buildOutsiderDyn");
    }

    public boolean checkOutsiderAppEdiForm(String idNumber, String name, String phone) {
        throw new UnsupportedOperationException("AppEdiFormOutsiderDomainService.checkOutsiderAppEdiForm");
    }

    public boolean checkInProcessAppEdiForm(String idNumber, String name, String phone) {
        throw new UnsupportedOperationException("AppEdiFormOutsiderDomainService.checkInProcessAppEdiForm");
    }

    public long getSexIdByName(String name) {
        throw new UnsupportedOperationException("AppEdiFormOutsiderDomainService.getSexIdByName");
    }

    public long getFolkIdByName(String name) {
        throw new UnsupportedOperationException("AppEdiFormOutsiderDomainService.getFolkIdByName");
    }

    public long getDiplomaIdByName(String name) {
        throw new UnsupportedOperationException("AppEdiFormOutsiderDomainService.getDiplomaIdByName");
    }

    public QFilter getUserOrgFilter(String field) {
        throw new UnsupportedOperationException("AppEdiFormOutsiderDomainService.getUserOrgFilter");
    }

    public QFilter getUserAdminOrgF74View(String formId, String field) {
        throw new UnsupportedOperationException("AppEdiFormOutsiderDomainService.getUserAdminOrgF74View");
    }
}
