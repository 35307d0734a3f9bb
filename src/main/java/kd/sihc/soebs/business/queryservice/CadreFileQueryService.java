package kd.sihc.soebs.business.queryservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>Title:干部档案查询</p>
 */
public class CadreFileQueryService {

    public DynamicObject[] getCadreByNumberAndName(String number, String name) {
        throw new UnsupportedOperationException("CadreFileQueryService.getCadreByNumberAndName");
    }

    public DynamicObject[] getPerCadre(String number, String name) {
        throw new UnsupportedOperationException("CadreFileQueryService.getPerCadre");
    }

    /**
     * Returns the id of the person's current cadre file, or 0.
     */
    public long getCadreByPerson(long personId) {
        throw new UnsupportedOperationException("CadreFileQueryService.getCadreByPerson");
    }

    public DynamicObject[] queryCadreEmpcadre(List<Long> employeeIds) {
        throw new UnsupportedOperationException("CadreFileQueryService.queryCadreEmpcadre");
    }

    public Boolean getCadreFileChanged(String billFormId, Long fileId) {
        throw new UnsupportedOperationException("CadreFileQueryService.getCadreFileChanged");
    }

    public boolean isChangeManageOrg(Long fileId) {
        throw new UnsupportedOperationException("CadreFileQueryService.isChangeManageOrg");
    }
}
