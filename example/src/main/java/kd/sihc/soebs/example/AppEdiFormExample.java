/*
 * Seeds a store and drives the approval-form flow from it. save() writes rows that point at each
 * other by id, and the grants give user 1 both permission items on soebs_appediform; only after
 * that are the list and then the form opened. The form opens from the show parameter left in the
 * list's shownForms by the hyperlink click, so the click must come before FormView.open. The
 * outcome of modify is read back from the view's public fields.
 */
package kd.sihc.soebs.example;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.util.DateUtils;

/**
 * <p>Title:任免审批表示例</p>
 * Does the host's part for one flow: puts a person, an employee, a cadre file and an approval form into the store,
 * opens the approval-form list and, through the name link, the form page, each with the plugins that its form
 * registers, invokes "modify" on the page and prints what the views recorded.
 */
public class AppEdiFormExample {

    public static void main(String[] args) {
        // Gender 1L of the person saved next refers to this row's id.
        save("hbss_sex", "id", 1L, "name", "男");
        save("hrpi_person", "id", 100L, "name", "张三", "number", "P001", "gender", 1L,
            "birthday", DateUtils.parseDate("19800315", "yyyyMMdd"), "nativeplace", "北京");
        save("hrpi_employee", "id", 200L, "person", 100L, "empnumber", "P001");
        save("bos_adminorg", "id", 11L, "number", "01", "name", "人力部");
        // Registers org 11, saved just above, as a manage org; the approval form's manageorg 11
        // points at it.
        save("soebs_manageorg", "org", 11L, "enable", "1");
        save("soebs_cadrefile", "id", 300L, "person", 100L, "iscurrentversion", "1");
        // personid 100, employeeid 200 and cadrefileid 300 point at the rows saved above, so the
        // listed form joins to that person, employee and cadre file.
        save("soebs_appediform", "id", 1L, "resource", "0", "persource", "0", "datastatus", "1", "personid", 100L,
            "employeeid", 200L, "cadrefileid", 300L, "username", "张三", "manageorg", 11L, "modfieldjson", "",
            "isedit", "0", "curposition", "人力部经理", "createtime", new Date());
        // Each of the two items is granted to user 1 twice: once on the entity and once for all
        // orgs.
        for (String permItem : new String[]{"47150e89000000ac", "modify"}) {
            PermissionServiceHelper.grant(1L, "soebs_appediform", permItem);
            PermissionServiceHelper.grantAllOrgs(1L, "soebs_appediform", permItem);
        }

        ListShowParameter listParameter = new ListShowParameter();
        listParameter.setBillFormId("soebs_appediform");
        listParameter.setCustomParam("formId", "soebs_appediform");
        ListView list = ListView.open(listParameter);
        System.out.println("list rows: " + list.rows.size());
        for (DynamicObject row : list.rows) {
            System.out.println("  " + row.getPkValue() + " " + row.getString("username"));
        }

        // The form to open is taken from shownForms after clicking the name link on row 0. If the
        // click showed nothing, for example because no row was listed, get(0) throws
        // IndexOutOfBoundsException.
        list.hyperLinkClick("cadrefileid_person_name", 0);
        FormShowParameter formParameter = list.shownForms.get(0);
        FormView form = FormView.open(list, formParameter);
        System.out.println("caption: " + formParameter.getCaption());
        System.out.println("name: " + form.getModel().getValue("username") + ", birth: "
            + form.getModel().getValue("birthdate") + ", family rows: "
            + form.getModel().getEntryEntity("entryentity").size());
        form.invokeOperation("modify");
        // get returns null when no result was recorded for modify, and the check then prints false
        // rather than throwing a NullPointerException.
        System.out.println("modify: " + (form.operations.get("modify") != null
            && form.operations.get("modify").isSuccess()));
        System.out.println("visible: " + form.visible);
        System.out.println("errors: " + form.errors + ", tips: " + form.tips);
    }

    /**
     * Arguments come in pairs, name then value: ("id", 1L, "name", "男") sets id and name on an
     * empty row and saves it. An odd count throws ArrayIndexOutOfBoundsException at i + 1, and a
     * non-String name throws ClassCastException; both happen before saveOne, so nothing is saved.
     */
    private static void save(String entity, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        helper.saveOne(row);
    }
}
