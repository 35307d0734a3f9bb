// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

/** The view of an open form, as plugins see it. */
public interface IFormView {
    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    IFormView getParentView();

    String getPageId();

    OperationStatus getStatus();

    <T extends Control> T getControl(String key);

    void createControlIndex(List<Control> controls);

    IPageCache getPageCache();

    void cacheFormShowParameter();

    void showForm(FormShowParameter parameter);

    void close();

    void returnDataToParent(Object data);

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showTipNotification(String message, int delay);

    void showSuccessNotification(String message);

    void showSuccessNotification(String message, int delay);

    void showConfirm(String message, MessageBoxOptions options);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener callBack);

    void showConfirm(String title, String message, String detail, MessageBoxOptions options, ConfirmTypes type,
                     ConfirmCallBackListener callBack, Map<Integer, String> buttonNames, String customValue);

    void showLoading(LocaleString text);

    void hideLoading();

    void download(String url);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setFormTitle(LocaleString title);

    void updateView();

    void updateView(String key);

    void scrollIntoView(String key);

    void sendFormAction(IFormView view);
}
