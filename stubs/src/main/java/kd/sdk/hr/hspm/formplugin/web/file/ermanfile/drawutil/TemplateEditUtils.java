// Stand-in of the HR libraries, for running the plugins here.
package kd.sdk.hr.hspm.formplugin.web.file.ermanfile.drawutil;

import kd.bos.form.control.Label;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sdk.hr.hspm.common.dto.DrawFormFieldDto;

/**
 * Creates the controls of drawn fields when the page asks for them.
 */
public final class TemplateEditUtils {

    /** The drawn field whose control is being created; set it before calling {@link #addGetControl}. */
    public static final ThreadLocal<DrawFormFieldDto> DRAWFIELD_TL = new ThreadLocal<>();

    /**
     * Gives the page the control of a drawn field: a base-data editor for "BasedataProp"
     * fields, a field editor otherwise, must-fill as {@link #DRAWFIELD_TL}'s field says. An
     * attachment panel ("AttachmentProp") is the page's own control: none is given.
     */
    public static void addGetControl(String classSimpleName, String key, OnGetControlArgs args, AbstractFormPlugin plugin) {
        if ("AttachmentProp".equals(classSimpleName)) {
            DRAWFIELD_TL.remove();
            return;
        }
        FieldEdit edit = "BasedataProp".equals(classSimpleName) ? new BasedataEdit() : new FieldEdit();
        edit.setKey(key);
        edit.setView(plugin.getView());
        DrawFormFieldDto field = DRAWFIELD_TL.get();
        if (field != null && key.equals(field.getField())) {
            edit.setMustInput(field.isMustInput());
        }
        DRAWFIELD_TL.remove();
        args.setControl(edit);
    }

    /** A label of the page with the key. */
    public static Label getLabel(String key, AbstractFormPlugin plugin) {
        Label label = new Label();
        label.setKey(key);
        label.setView(plugin.getView());
        return label;
    }
}
