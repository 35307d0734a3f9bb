/*
 * Fills an education record's certificate fields from an uploaded image. setOCRValue sends the url
 * to CertOcrService, turns each recognised field into the key "<field>_<certTypeId>" and sets only
 * keys that the form's entity type declares, so fields of other certificate types and unknown
 * names are dropped. An empty result shows a tip asking for manual entry instead. initOcrTipsFlex
 * is separate and only writes the upload hint into the ocrtipslabel label.
 */
package kd.sihc.soebs.formplugin.web.cadre.infoclassify.pereduexpinfo;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.sdk.hr.hspm.business.service.CertOcrService;

/**
 * <p>Title:教育证件识别</p>
 * Fills the certificate fields of the education record from a recognised certificate image.
 */
public class PereduexpinfoOcrHelper {

    /**
     * Shows the OCR tip on the view's tips panel.
     */
    public void initOcrTipsFlex(IFormView view) {
        Label tips = view.getControl("ocrtipslabel");
        tips.setText(ResManager.loadKDString("上传证件附件后，系统将识别证件信息并填入对应字段，请核对。",
                "PereduexpinfoOcrHelper_0", "sihc-soebs-formplugin"));
    }

    /**
     * Recognises the certificate image at the url and fills the type's fields ("&lt;field&gt;_&lt;type
     * id&gt;") it finds; tells the user when nothing is recognised.
     */
    public void setOCRValue(IFormView view, long certTypeId, String url) {
        Map<String, Object> recognised = CertOcrService.getInstance().recognize(url);
        if (recognised.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("未识别到证件信息，请手动填写。",
                    "PereduexpinfoOcrHelper_1", "sihc-soebs-formplugin"));
            return;
        }
        recognised.forEach((field, value) -> {
            // For example, a recognised field "number" with type id 5 is set as "number_5", but
            // only if that property exists.
            String key = field + "_" + certTypeId;
            if (view.getModel().getDataEntityType().getProperties().containsKey(key)) {
                view.getModel().setValue(key, value);
            }
        });
    }
}
