/*
 * Shows the resume exception text passed by the opening page in a label, setting it before binding
 * so that the first render already carries it.
 */
package kd.sihc.soebs.formplugin.web.approvalform;

import java.util.EventObject;

import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 简历异常提示
 */
public class AppEdiResExceptionPlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The page passes the exception lines, joined by line breaks, under "exceptions".
        Label label = this.getControl("labexceptions");
        label.setText((String) this.getView().getFormShowParameter().getCustomParam("exceptions"));
    }
}
