package kd.sihc.soebs.business.domain.bakcadre;

import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;

/**
 * <p>Title:调研人员领域服务</p>
 */
public class ResearcherDomainService {

    /**
     * Returns true when the page's source handles the saved record itself, so the view stays as
     * it is.
     */
    public boolean checkResource(IFormView view, AbstractOperate operate) {
        throw new UnsupportedOperationException("ResearcherDomainService.checkResource");
    }
}
