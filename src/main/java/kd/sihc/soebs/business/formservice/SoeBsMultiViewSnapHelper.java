/*
 * Carries a cadre-file snapshot to the pages of a multi-view through the page custom parameter
 * "filesnapdata". setFileSnapData reads the snapshot's entry rows, groups them by entity number
 * and stores them as JSON text. isFileSnap tells whether such text is present, and
 * getFormParameterFileSnapData parses it back into the same map. setFileSnapData must have been
 * called on the show parameter before the other two can find any data.
 */
package kd.sihc.soebs.business.formservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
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
        Object snapData = formShowParameter.getCustomParam("filesnapdata");
        // An empty string counts as no snapshot, the same as an absent parameter.
        return snapData != null && !snapData.toString().isEmpty();
    }

    /**
     * Puts the rows of the snapshot file (soebs_cadrefilesnap, entry "snapentry") into the page's
     * custom parameter "filesnapdata": the JSON text of entity key -> rows (entityFid,
     * entityFBoid, attachmentIds).
     */
    public static void setFileSnapData(Long fileId, FormShowParameter formShowParameter) {
        // Loads only the snapentry entry of the snapshot with this id.
        DynamicObject snapFile = new HRBaseServiceHelper("soebs_cadrefilesnap").queryOne("snapentry", fileId);
        Map<String, List<CadreFileSnapDataBo>> snapData = new HashMap<>(16);
        for (DynamicObject row : snapFile.getDynamicObjectCollection("snapentry")) {
            CadreFileSnapDataBo snapDataBo = new CadreFileSnapDataBo();
            snapDataBo.setEntityFid(row.getLong("entityfid"));
            snapDataBo.setEntityFBoid(row.getLong("entityfboid"));
            snapDataBo.setAttachmentIds(row.getString("attachmentids"));
            // Rows that share an entity number go into one list in entry order; for example, two
            // rows of hrpi_pereduexp give one key holding two objects.
            snapData.computeIfAbsent(row.getString("entitynumber"), key -> new ArrayList<>()).add(snapDataBo);
        }
        formShowParameter.setCustomParam("filesnapdata", JSON.toJSONString(snapData));
    }

    /**
     * Returns the snapshot rows by entity key, e.g. "hrpi_pereduexp".
     */
    public static Map<String, List<CadreFileSnapDataBo>> getFormParameterFileSnapData(FormShowParameter formShowParameter) {
        if (!isFileSnap(formShowParameter)) {
            // When the page is not a snapshot, this returns an empty map rather than null, so
            // callers can look up keys directly.
            return new HashMap<>(0);
        }
        // The TypeReference keeps the generic element type, so the lists hold CadreFileSnapDataBo
        // objects and not plain JSON objects.
        return JSON.parseObject(formShowParameter.getCustomParam("filesnapdata").toString(),
                new TypeReference<Map<String, List<CadreFileSnapDataBo>>>() { });
    }
}
