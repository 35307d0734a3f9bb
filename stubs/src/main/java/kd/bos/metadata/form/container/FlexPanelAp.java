// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

/** Design metadata of a flex panel and the controls in it. */
public class FlexPanelAp extends ControlAp {
    private final List<ControlAp> items = new ArrayList<>();

    public List<ControlAp> getItems() {
        return items;
    }

    /** The runtime metadata, with the items' metadata under "items". */
    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("items", items.stream().map(ControlAp::createControl).collect(Collectors.toList()));
        return control;
    }

    /** A container holding the items' controls. */
    @Override
    public Control buildRuntimeControl() {
        Container container = (Container) super.buildRuntimeControl();
        items.forEach(item -> container.getItems().add(item.buildRuntimeControl()));
        return container;
    }

    @Override
    protected Control newControl() {
        return new Container();
    }
}
