// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.events;

import kd.bos.form.FormShowParameter;

/** Before a form opens; its source is the show parameter. Cancelling keeps the form closed. */
public class PreOpenFormEventArgs extends CancelEventArgs {
    public PreOpenFormEventArgs(FormShowParameter source) {
        super(source);
    }

    public FormShowParameter getFormShowParameter() {
        return (FormShowParameter) getSource();
    }
}
