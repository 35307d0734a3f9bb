package kd.sihc.soebs.business.formservice;

import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.sihc.soebs.business.application.service.cadre.CadreFileSnapDataBo;

/**
 * <p>Title:干部档案快照</p>
 * Passes the snapshot (history) data of a cadre file to the pages of its multi-view.
 */
public final class SoeBsMultiViewSnapHelper {

    private SoeBsMultiViewSnapHelper() {
    }

    /**
     * Returns whether the page shows a cadre-file snapshot.
     */
    public static boolean isFileSnap(FormShowParameter formShowParameter) {
        throw new UnsupportedOperationException("SoeBsMultiViewSnapHelper.isFileSnap");
    }

    public static void setFileSnapData(Long fileId, FormShowParameter formShowParameter) {
        throw new UnsupportedOperationException("SoeBsMultiViewSnapHelper.setFileSnapData");
    }

    /**
     * Returns the snapshot rows by entity key, e.g. "hrpi_pereduexp".
     */
    public static Map<String, List<CadreFileSnapDataBo>> getFormParameterFileSnapData(FormShowParameter formShowParameter) {
        throw new UnsupportedOperationException("SoeBsMultiViewSnapHelper.getFormParameterFileSnapData");
    }
}
