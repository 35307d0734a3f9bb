// Stand-in of the HR libraries, for running the plugins here.
package kd.sdk.hr.hspm.business.service;

import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.container.FlexPanelAp;

/**
 * Puts drawn layouts into the pages of the multi-view file.
 */
public class MultiViewTemplateService {

    private static final MultiViewTemplateService INSTANCE = new MultiViewTemplateService();

    public static MultiViewTemplateService getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the content of the view's container with the controls of the drawn panel and
     * makes them known to the view.
     */
    public void setApToView(FlexPanelAp flexPanelAp, String containerKey, IFormView view) {
        Container container = view.getControl(containerKey);
        Container drawn = (Container) flexPanelAp.buildRuntimeControl();
        container.getItems().clear();
        container.getItems().addAll(drawn.getItems());
        bindView(container.getItems(), view);
        view.createControlIndex(container.getItems());
    }

    private static void bindView(List<Control> controls, IFormView view) {
        for (Control control : controls) {
            control.setView(view);
            if (control instanceof Container) {
                bindView(((Container) control).getItems(), view);
            }
        }
    }
}
