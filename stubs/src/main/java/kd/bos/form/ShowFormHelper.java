// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

/** Builds show parameters. */
public class ShowFormHelper {
    /** A list of the given bill shown as a modal picker. */
    public static ListShowParameter createShowListForm(String billFormId, boolean multiSelect) {
        return createShowListForm(billFormId, multiSelect, 0, false);
    }

    /** The same (f7Style and showAll change nothing here). */
    public static ListShowParameter createShowListForm(String billFormId, boolean multiSelect, int f7Style,
                                                       boolean showAll) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(billFormId);
        parameter.setMultiSelect(multiSelect);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
