/*
 * Tells the researcher page whether its opening source leaves the view unchanged after a save.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.sihc.soebs.common.constants.bakcadre.ResourceType;

/**
 * <p>Title:调研人员领域服务</p>
 */
public class ResearcherDomainService {

    /**
     * Returns true when the page's source handles the saved record itself, so the view stays as
     * it is: pages opened from report-approval add and from recommendation.
     */
    public boolean checkResource(IFormView view, AbstractOperate operate) {
        Object resourceType = view.getFormShowParameter().getCustomParam("resourceType");
        // A missing resourceType is null, and calling equals on the keys turns it into false
        // instead of throwing.
        return ResourceType.REPORT_APPR_ADD.key.equals(resourceType) || ResourceType.RECOMMENDATION.key.equals(resourceType);
    }
}
