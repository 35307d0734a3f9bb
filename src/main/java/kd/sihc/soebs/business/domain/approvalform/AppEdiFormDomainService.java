package kd.sihc.soebs.business.domain.approvalform;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;

/**
 * <p>Title:任免审批表领域服务</p>
 */
public class AppEdiFormDomainService {

    /**
     * Builds and saves the approval form of the person read from an LRMX file.
     */
    public void buildDynObj(Person person, String username) {
        throw new UnsupportedOperationException("AppEdiFormDomainService.buildDynObj");
    }

    /**
     * Saves the form as an archived version with its name, number and description.
     */
    public void saveAppEdiPalFileVerForm(DynamicObject appEdiForm, String name, String number, String description) {
        throw new UnsupportedOperationException("AppEdiFormDomainService.saveAppEdiPalFileVerForm");
    }

    public void updateAppEdiFormCurData(DynamicObject appEdiForm) {
        throw new UnsupportedOperationException("AppEdiFormDomainService.updateAppEdiFormCurData");
    }

    public DynamicObject queryOne(Object pk) {
        throw new UnsupportedOperationException("AppEdiFormDomainService.queryOne");
    }

    public List<DynamicObject> queryPersonId(List<Long> ids) {
        throw new UnsupportedOperationException("AppEdiFormDomainService.queryPersonId");
    }
}
