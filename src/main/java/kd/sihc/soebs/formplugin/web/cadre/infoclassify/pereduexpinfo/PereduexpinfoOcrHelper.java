package kd.sihc.soebs.formplugin.web.cadre.infoclassify.pereduexpinfo;

import kd.bos.form.IFormView;

/**
 * <p>Title:教育证件识别</p>
 * Fills the education record from a recognised certificate image.
 */
public class PereduexpinfoOcrHelper {

    /**
     * Shows the OCR tips panel on the view.
     */
    public void initOcrTipsFlex(IFormView view) {
        throw new UnsupportedOperationException("PereduexpinfoOcrHelper.initOcrTipsFlex");
    }

    /**
     * Recognises the certificate image at the url and fills the fields it finds.
     */
    public void setOCRValue(IFormView view, long certTypeId, String url) {
        throw new UnsupportedOperationException("PereduexpinfoOcrHelper.setOCRValue");
    }
}
