/*
 * A dialog for adding one education certificate: the user picks a type not yet on the record and
 * uploads its files. The type picker is filtered through the F7 listener registered on open. On
 * "btnok" the plugin checks both inputs and writes the type id and the files into the parent
 * page's cache before closing, for the parent's close callback to read. Both keys are cleared when
 * the dialog is created, so a dialog closed without confirming leaves nothing behind.
 */
package kd.sihc.soebs.formplugin.web.cadre.file.draw.dialogform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 新增教育证件弹框插件：选择尚未添加的教育证件类型并上传其附件，确定后写入父页面缓存
 * （idandindexmapstr：序号 -> 证件类型id，attachmap：序号 -> 附件），由父页面关闭回调读取。
 */
public class EduAttachPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit certtype = this.getView().getControl("certtype");
        // Registering here is what lets beforeF7Select narrow the certificate-type picker.
        certtype.addBeforeF7SelectListener(this);
    }

    /**
     * 清除上次确定写入父页面的值，未确定就关闭时父页面不再重复回填
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IPageCache parentCache = this.getView().getParentView().getPageCache();
        parentCache.remove("idandindexmapstr");
        parentCache.remove("attachmap");
    }

    /**
     * 证件类型只列可用且尚未添加（hasAttachEducerttype）的
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // The parent passes the ids already used as a JSON array of strings, and each is turned
        // into a Long; a non-numeric id makes Long.valueOf throw.
        Set<String> hasAttach = SerializationUtils.fromJsonString(
                (String) this.getView().getFormShowParameter().getCustomParam("hasAttachEducerttype"), Set.class);
        evt.addCustomQFilter(new QFilter("enable", "=", "1"));
        evt.addCustomQFilter(new QFilter("status", "=", "C"));
        evt.addCustomQFilter(new QFilter("id", "not in", hasAttach.stream().map(Long::valueOf).collect(Collectors.toList())));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Any other operation is left to the default handling.
        if (!"btnok".equals(args.getOperateKey())) {
            return;
        }
        DynamicObject certtype = this.getModel().getDataEntity().getDynamicObject("certtype");
        List<Map<String, Object>> files = ((AttachmentPanel) this.getControl("attachmentpanelap")).getAttachmentData();
        // A type and at least one file are both required; otherwise a tip is shown and the dialog
        // stays open.
        if (certtype == null || files.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择教育证件类型并上传附件。",
                    "EduAttachPlugin_0", "sihc-soebs-formplugin"));
            return;
        }
        // 父页面按多语言文本读取附件的名称和描述
        String lang = RequestContext.get().getLang().toString();
        List<Map<String, Object>> attachments = new ArrayList<>(files.size());
        for (Map<String, Object> file : files) {
            // Each file map is copied so the panel's own data is not changed. The name and
            // description become maps keyed by the current language, e.g. {"zh_CN": "a.pdf"}.
            Map<String, Object> attachment = new HashMap<>(file);
            attachment.put("name", Collections.singletonMap(lang, file.get("name")));
            attachment.put("description", Collections.singletonMap(lang, file.get("description")));
            attachments.add(attachment);
        }
        IPageCache parentCache = this.getView().getParentView().getPageCache();
        // There is a single entry under index "0" in both maps, so the parent pairs the type id
        // with its files by that shared index.
        parentCache.put("idandindexmapstr", SerializationUtils.toJsonString(Collections.singletonMap("0", certtype.getString("id"))));
        parentCache.put("attachmap", SerializationUtils.toJsonString(Collections.singletonMap("0", attachments)));
        // The dialog closes only after both values are in the parent's cache, so they are there
        // when the parent's close callback runs.
        this.getView().close();
    }
}
