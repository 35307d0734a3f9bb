package kd.sihc.soebs.business.queryservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>Title:任免审批表查询</p>
 */
public class AppEdiRecQueryService {

    public DynamicObject queryAppEdiRec(Object pk) {
        throw new UnsupportedOperationException("AppEdiRecQueryService.queryAppEdiRec");
    }

    /**
     * Returns the approval forms of the person by name and number, of the given source and state.
     */
    public DynamicObject[] queryAppEdiRec(String name, String number, String resource, String status) {
        throw new UnsupportedOperationException("AppEdiRecQueryService.queryAppEdiRec");
    }

    public DynamicObject[] queryAppEdiRecArr(List<Long> pks) {
        throw new UnsupportedOperationException("AppEdiRecQueryService.queryAppEdiRecArr");
    }

    public DynamicObject queryAppSPB(long personId, String resource, long appRemId) {
        throw new UnsupportedOperationException("AppEdiRecQueryService.queryAppSPB");
    }

    public DynamicObject[] queryAppEdiRecByCadId(List<Long> cadreFileIds, String resource) {
        throw new UnsupportedOperationException("AppEdiRecQueryService.queryAppEdiRecByCadId");
    }

    public List<DynamicObject> queryAdminOrgByIds(List<Long> ids) {
        throw new UnsupportedOperationException("AppEdiRecQueryService.queryAdminOrgByIds");
    }
}
