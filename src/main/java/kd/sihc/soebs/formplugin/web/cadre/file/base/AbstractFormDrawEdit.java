package kd.sihc.soebs.formplugin.web.cadre.file.base;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sdk.hr.hspm.common.dto.DrawFormFieldDto;

/**
 * <p>Title:绘制表单编辑基类</p>
 * Base of the drawn dialog forms of a cadre file: the fields come from the "params" layout, are
 * drawn into a flex panel, and the attachment panels are bound to the record.
 */
public abstract class AbstractFormDrawEdit extends HRDynamicFormBasePlugin implements UploadListener {

    /**
     * What the form does differently from the default drawing: "cacheingore" (page-cache key of the
     * fields left out of the input check) and "across_entity".
     */
    protected Map<String, Object> diffMap = new HashMap<>(4);

    /**
     * Returns the fields of the layout's groups.
     */
    protected List<DrawFormFieldDto> getAllFieldList(String params) {
        throw new UnsupportedOperationException("AbstractFormDrawEdit.getAllFieldList");
    }

    /**
     * Returns whether the form's data holds the field.
     */
    protected boolean isFieldExist(String field) {
        return getModel().getDataEntity().containsProperty(field);
    }

    /**
     * "0" clears the max-date limit of the date fields, other flags set it.
     */
    protected void setOrClearMaxDate(String flag) {
        throw new UnsupportedOperationException("AbstractFormDrawEdit.setOrClearMaxDate");
    }

    /**
     * Binds the attachments of the record of the entity to the attachment panel.
     */
    protected void setAttachment(String entity, String attachmentPanelKey) {
        throw new UnsupportedOperationException("AbstractFormDrawEdit.setAttachment");
    }

    /**
     * Saves the attachment panel's files as attachments of the record.
     */
    protected void saveAttachments(String entity, Long pkId, String attachmentPanelKey) {
        throw new UnsupportedOperationException("AbstractFormDrawEdit.saveAttachments");
    }

    /**
     * Returns the field's value as text: "" for none, the id of a base-data value.
     */
    protected String getModelValStr(String field) {
        Object value = getModel().getValue(field);
        if (value == null) {
            return "";
        }
        return value instanceof DynamicObject ? String.valueOf(((DynamicObject) value).getPkValue()) : value.toString();
    }

    /**
     * Draws the groups of the layout into a flex panel of the view.
     */
    protected FlexPanelAp drawFlex(Map<String, Object> tabInfo, IFormView view) {
        throw new UnsupportedOperationException("AbstractFormDrawEdit.drawFlex");
    }

    protected void defaultUploadAttachment(UploadEvent evt) {
        throw new UnsupportedOperationException("AbstractFormDrawEdit.defaultUploadAttachment");
    }

    protected void defaultRemoveAttachment(UploadEvent evt) {
        throw new UnsupportedOperationException("AbstractFormDrawEdit.defaultRemoveAttachment");
    }

    /**
     * Adjusts the layout's groups to the page before it is drawn.
     */
    protected void adjustTabList(Map<String, Object> tabInfo) {
        throw new UnsupportedOperationException("AbstractFormDrawEdit.adjustTabList");
    }
}
