package kd.sihc.soebs.business.formservice;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;

/**
 * <p>Title:任免审批表页面服务</p>
 * Page-side logic of the approval form (任免审批表): permissions, dialogs, filling the page from a
 * person and the LRMX file.
 */
public class AppEdiFormService {

    /**
     * Returns the error text when the current user may not run the operation on the view's form, or
     * an empty text.
     */
    public String checkPermission(String opKey, IFormView view) {
        throw new UnsupportedOperationException("AppEdiFormService.checkPermission");
    }

    /**
     * Returns the error text when the current user may not run the operation on the record, or an
     * empty text.
     */
    public String checkPermission(FormOperate formOperate, String opKey, long pkId) {
        throw new UnsupportedOperationException("AppEdiFormService.checkPermission");
    }

    public FormShowParameter showFormParamPage(String formId, CloseCallBack closeCallBack, Map<String, Object> params) {
        throw new UnsupportedOperationException("AppEdiFormService.showFormParamPage");
    }

    public ListShowParameter showListFormParamPage(String formId, IFormView view) {
        throw new UnsupportedOperationException("AppEdiFormService.showListFormParamPage");
    }

    /**
     * Reads the LRMX file at the url into a person.
     */
    public Person buildPersonObj(String url) {
        throw new UnsupportedOperationException("AppEdiFormService.buildPersonObj");
    }

    /**
     * Returns the whole years from the birth date to the calculation date, e.g. "38", or "" when
     * either date is missing.
     */
    public String calculationYear(Date birth, Date calcTime) {
        if (birth == null || calcTime == null) {
            return "";
        }
        Calendar from = Calendar.getInstance();
        from.setTime(birth);
        Calendar to = Calendar.getInstance();
        to.setTime(calcTime);
        int years = to.get(Calendar.YEAR) - from.get(Calendar.YEAR);
        int toMonth = to.get(Calendar.MONTH);
        int fromMonth = from.get(Calendar.MONTH);
        if (toMonth < fromMonth || (toMonth == fromMonth && to.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        return String.valueOf(years);
    }

    public void setRealTimeField(DynamicObject[] appEdiForms) {
        throw new UnsupportedOperationException("AppEdiFormService.setRealTimeField");
    }

    public void setPageHideFieldInfo(IFormView view, long personId, long employeeId) {
        throw new UnsupportedOperationException("AppEdiFormService.setPageHideFieldInfo");
    }

    public void setAppEdiFormValue(IFormView view, Person person) {
        throw new UnsupportedOperationException("AppEdiFormService.setAppEdiFormValue");
    }

    public void setRealTimeAppEdiFormValue(IFormView view, Person person) {
        throw new UnsupportedOperationException("AppEdiFormService.setRealTimeAppEdiFormValue");
    }

    public void setEditFamEntity(IFormView view) {
        throw new UnsupportedOperationException("AppEdiFormService.setEditFamEntity");
    }

    public void getResIsUpdate(IFormView view) {
        throw new UnsupportedOperationException("AppEdiFormService.getResIsUpdate");
    }

    public void getFamIsUpdate(IFormView view) {
        throw new UnsupportedOperationException("AppEdiFormService.getFamIsUpdate");
    }

    public void checkResEntryException(IFormView view, CloseCallBack closeCallBack) {
        throw new UnsupportedOperationException("AppEdiFormService.checkResEntryException");
    }

    public void setDateEduDegResHideValue(IFormView view) {
        throw new UnsupportedOperationException("AppEdiFormService.setDateEduDegResHideValue");
    }

    /**
     * Returns the locks held by others on the records for the operation.
     */
    public DynamicObject[] checkHasMutex(String entity, List<Object> pks, String opKey) {
        throw new UnsupportedOperationException("AppEdiFormService.checkHasMutex");
    }
}
