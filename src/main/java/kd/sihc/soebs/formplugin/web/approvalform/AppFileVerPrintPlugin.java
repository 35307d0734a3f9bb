/*
 * Prints one record with the template id passed by the opener, exports it as a PDF and points the
 * embedded frame at the file's download address once data is bound.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.form.control.IFrame;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.url.UrlService;

/**
 * 打印文件版本，并在页面中显示导出的 PDF
 */
public class AppFileVerPrintPlugin extends AbstractFormPlugin {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Both values come from the opener's custom parameters; pkid is cast to Long and printfid
        // is converted with toString, so both must be set.
        Long pkId = (Long) getView().getFormShowParameter().getCustomParam("pkid");
        IFrame iFrame = (IFrame) this.getControl("iframeap");
        String templateId = getView().getFormShowParameter().getCustomParam("printfid").toString();
        PrintTask printTask = new PrintTask();
        printTask.setTplId(templateId);  //模板
        printTask.setPkIds(Collections.singletonList(pkId));//模板绑定数据的数据包id
        PrintWork printWork = new PrintWork();
        printWork.setTaskList(ImmutableList.of(printTask));  //打印任务
        printWork.setPrintLang(RequestContext.get().getLang().toString());  //设置语言
        printWork.setExpType("pdf");  //导出pdf
        printWork.setPageId(this.getView().getPageId()); //页面ID
        PrtAttach prtAttach = BosPrintServiceHelper.execPrint(printWork);  //执行打印，获取打印后的附件
        // The address takes the print task id and the id of the first attachment only, so only the
        // first exported file is displayed.
        String url = UrlService.getDomainContextUrl()+"/api/print/download.do?taskId=%s&attachId=%s";
        url = String.format(url, prtAttach.getTaskId(), prtAttach.getAttachDetail().get(0).getAttachId());
        iFrame.setSrc(url);

    }
}
