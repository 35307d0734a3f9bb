/*
 * Gives the drawn cadre-file dialogs their shared behaviour: reading the field layout, drawing and
 * locking fields, the "to date" end-date convention, and deferred attachment handling. Subclasses
 * call drawFlex to build the panel and setAttachment when loading, then call saveAttachments once
 * the record has an id. Uploads and removals are held in the page cache, under keys made of a
 * prefix and the panel key, between those two points. The end date is swapped to the max date
 * before save and back to empty after binding, so the store never holds an empty end date.
 */
package kd.sihc.soebs.formplugin.web.cadre.file.base;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sdk.hr.hspm.common.dto.DrawFormFieldDto;
import kd.sdk.hr.hspm.common.utils.ParamAnalysisUtil;

/**
 * <p>Title:绘制表单编辑基类</p>
 * Base of the drawn dialog forms of a cadre file. The fields come from the layout in the custom
 * parameter "params" ({"groups":[{"fields":[{"number","name","pnumber","isrequired","type","lock"}]}]},
 * "type" the property class such as "DateProp", "BasedataProp" or "AttachmentProp", "lock" the
 * statuses that lock the field such as "addnew,edit"). The fields are drawn into a flex panel; the
 * files of the attachment panel are kept until the record is saved. An empty end date ("enddate")
 * means "to date" (至今) and is saved as the max date.
 */
public abstract class AbstractFormDrawEdit extends HRDynamicFormBasePlugin implements UploadListener {

    /**
     * The key of the end-date field. The max-date handling applies only when the layout draws this
     * field.
     */
    private static final String END_DATE = "enddate";

    /**
     * 31 December 2999 at midnight in the server's time zone. The check on clear uses equals, so a
     * stored end date must match it to the millisecond to show as empty.
     */
    private static final Date MAX_DATE = new GregorianCalendar(2999, Calendar.DECEMBER, 31).getTime();

    /** Page-cache key prefixes of an attachment panel's files uploaded and removed since opening. */
    private static final String UPLOADED = "drawuploaded_";

    /**
     * For example, the removals from the panel "attachmentpanelap_std" are kept under
     * "drawremoved_attachmentpanelap_std".
     */
    private static final String REMOVED = "drawremoved_";

    /**
     * What a form does differently from the default, set by the form's plugin: "cacheingore" (when
     * set, the page cache "cacheingore" holds the JSON set of fields left out of the input check) and
     * "across_entity" (the entity the fields span besides the form's). Empty by default.
     */
    protected Map<String, Object> diffMap = new HashMap<>(4);

    /** The standard attachment panel hears the uploads and removals. */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        AttachmentPanel panel = getControl("attachmentpanelap_std");
        // Forms without the standard panel have no such control, hence the null check.
        if (panel != null) {
            panel.addUploadListener(this);
        }
    }

    /** A max end date is shown as empty ("to date"). */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // This runs on every bind, so a record stored with the max date shows an empty end date
        // each time it is shown.
        setOrClearMaxDate("0");
    }

    /** Saving stores an empty end date as the max date. */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        // Only these two operation keys convert the date; any other operation leaves the end date
        // as entered.
        if (HRStringUtils.equals(operateKey, "do_save") || HRStringUtils.equals(operateKey, "update")) {
            setOrClearMaxDate("1");
        }
    }

    /**
     * Returns the fields of the layout's groups, in order.
     */
    protected List<DrawFormFieldDto> getAllFieldList(String params) {
        List<DrawFormFieldDto> list = new ArrayList<>(16);
        Map<String, Object> tab = SerializationUtils.fromJsonString(params, Map.class);
        for (Map<String, Object> group : ParamAnalysisUtil.getGroups(tab)) {
            for (Map<String, Object> field : ParamAnalysisUtil.getFields(group)) {
                DrawFormFieldDto dto = new DrawFormFieldDto();
                dto.setField((String) field.get("number"));
                dto.setName((String) field.get("name"));
                dto.setOrigPageId((String) field.get("pnumber"));
                // Only a real Boolean true makes a field required; a missing value, or the text
                // "true", counts as not required.
                dto.setMustInput(Boolean.TRUE.equals(field.get("isrequired")));
                // A field with no type is treated as plain text.
                dto.setClassSimpleName(field.get("type") == null ? "TextProp" : (String) field.get("type"));
                dto.setLock((String) field.get("lock"));
                list.add(dto);
            }
        }
        return list;
    }

    /**
     * Returns whether the layout has the field.
     */
    protected boolean isFieldExist(String field) {
        String params = getView().getFormShowParameter().getCustomParam("params");
        // The whole layout is parsed again on each call, and the field numbers are matched
        // exactly.
        return getAllFieldList(params).stream().anyMatch(dto -> HRStringUtils.equals(dto.getField(), field));
    }

    /**
     * "1" puts the max date into an empty end date, "0" empties an end date that holds the max date.
     */
    protected void setOrClearMaxDate(String flag) {
        // Forms whose layout has no end date are left untouched, whatever the flag.
        if (!isFieldExist(END_DATE)) {
            return;
        }
        DynamicObject data = getModel().getDataEntity();
        Date endDate = data.getDate(END_DATE);
        // With flag "1" and an empty end date, 2999-12-31 is stored. With flag "0" and that exact
        // date, the end date is emptied. Any other pair returns without refreshing the view.
        if ("1".equals(flag) && endDate == null) {
            data.set(END_DATE, MAX_DATE);
        } else if ("0".equals(flag) && MAX_DATE.equals(endDate)) {
            data.set(END_DATE, null);
        } else {
            return;
        }
        getView().updateView(END_DATE);
    }

    /**
     * Shows the attachment panel when the layout has it, with the stored attachments of the record
     * (the form's "id") of the entity.
     */
    protected void setAttachment(String entity, String attachmentPanelKey) {
        boolean drawn = isFieldExist(attachmentPanelKey);
        getView().setVisible(drawn, attachmentPanelKey);
        long pkId = getModel().getDataEntity().getLong("id");
        // A new record has no id yet (0), so nothing is loaded; the panel is still shown when the
        // layout has it.
        if (drawn && pkId > 0L) {
            AttachmentPanel panel = getControl(attachmentPanelKey);
            // The stored attachments are added to the panel's own data list on top of any it
            // already holds.
            panel.getAttachmentData().addAll(AttachmentServiceHelper.getAttachments(entity, pkId, attachmentPanelKey, false));
        }
    }

    /**
     * Stores the files uploaded to the panel as attachments of the saved record and removes the
     * stored ones the user removed.
     */
    protected void saveAttachments(String entity, Long pkId, String attachmentPanelKey) {
        // The record must already be saved, since the files are attached under pkId. New files are
        // uploaded first, then the stored files the user removed are deleted by their uid.
        List<Map<String, Object>> uploaded = cachedFiles(UPLOADED + attachmentPanelKey);
        if (!uploaded.isEmpty()) {
            AttachmentServiceHelper.upload(entity, pkId, attachmentPanelKey, uploaded);
        }
        for (Map<String, Object> removed : cachedFiles(REMOVED + attachmentPanelKey)) {
            AttachmentServiceHelper.remove(entity, pkId, removed.get("uid"));
        }
        // Clearing both lists stops a second save from uploading or deleting the same files again.
        getPageCache().remove(UPLOADED + attachmentPanelKey);
        getPageCache().remove(REMOVED + attachmentPanelKey);
    }

    /**
     * Returns the field's value as text: "" for none, the id of a base-data value.
     */
    protected String getModelValStr(String field) {
        Object value = getModel().getValue(field);
        if (value == null) {
            return "";
        }
        // A base-data value turns into its primary key, so a reference with id 1001 reads as
        // "1001"; anything else uses toString.
        return value instanceof DynamicObject ? String.valueOf(((DynamicObject) value).getPkValue()) : value.toString();
    }

    /**
     * Draws the fields of the layout's groups into a flex panel (attachment panels are the form's own
     * controls) and locks on the view those whose lock names the page's status.
     */
    protected FlexPanelAp drawFlex(Map<String, Object> tabInfo, IFormView view) {
        FlexPanelAp panel = new FlexPanelAp();
        panel.setKey("drawpanel");
        // The status name is lower-cased, e.g. ADDNEW becomes "addnew", to match the lock text
        // such as "addnew,edit". The check is a plain substring test.
        String status = view.getFormShowParameter().getStatus().name().toLowerCase(Locale.ROOT);
        // The layout map is written back to JSON so that it can reuse the same field parsing as
        // getAllFieldList.
        for (DrawFormFieldDto field : getAllFieldList(JSON.toJSONString(tabInfo))) {
            // Attachment fields are not drawn here because the form's own panels show them.
            if (HRStringUtils.equals(field.getClassSimpleName(), "AttachmentProp")) {
                continue;
            }
            FieldAp fieldAp = new FieldAp();
            fieldAp.setKey(field.getField());
            panel.getItems().add(fieldAp);
            if (field.getLock() != null && field.getLock().contains(status)) {
                // Locking is applied to the live view by key, not to the drawn FieldAp, so the
                // view must already hold that field.
                view.setEnable(Boolean.FALSE, field.getField());
            }
        }
        return panel;
    }

    /** Keeps the uploaded files until the record is saved. */
    protected void defaultUploadAttachment(UploadEvent evt) {
        String key = UPLOADED + ((Control) evt.getSource()).getKey();
        List<Map<String, Object>> files = cachedFiles(key);
        // New files are appended to those already pending, and the whole list is stored again as
        // JSON.
        for (Object url : evt.getUrls()) {
            files.add((Map<String, Object>) url);
        }
        getPageCache().put(key, SerializationUtils.toJsonString(files));
    }

    /** A removed file not saved yet is dropped; a stored one is removed when the record is saved. */
    protected void defaultRemoveAttachment(UploadEvent evt) {
        String panelKey = ((Control) evt.getSource()).getKey();
        List<Map<String, Object>> uploaded = cachedFiles(UPLOADED + panelKey);
        List<Map<String, Object>> removed = cachedFiles(REMOVED + panelKey);
        for (Object url : evt.getUrls()) {
            Object uid = ((Map<String, Object>) url).get("uid");
            // Uids are compared as text, so a numeric uid and a string uid still match. A file
            // found among the pending uploads was never stored, so dropping it is enough; any
            // other file is queued for deletion on save.
            if (!uploaded.removeIf(file -> String.valueOf(uid).equals(String.valueOf(file.get("uid"))))) {
                removed.add((Map<String, Object>) url);
            }
        }
        getPageCache().put(UPLOADED + panelKey, SerializationUtils.toJsonString(uploaded));
        getPageCache().put(REMOVED + panelKey, SerializationUtils.toJsonString(removed));
    }

    /**
     * Leaves out the layout's groups that have no fields (e.g. all hidden by the field rules).
     */
    protected void adjustTabList(Map<String, Object> tabInfo) {
        // A group is dropped when its field list is empty, so no tab without fields is left.
        ParamAnalysisUtil.getGroups(tabInfo).removeIf(group -> ParamAnalysisUtil.getFields(group).isEmpty());
    }

    private List<Map<String, Object>> cachedFiles(String key) {
        String files = getPageCache().get(key);
        // A missing key yields a fresh empty list, which callers fill and then put back under the
        // same key.
        return files == null ? new ArrayList<>(4) : (List<Map<String, Object>>) (List<?>) JSON.parseArray(files, Map.class);
    }
}
