// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form;

/** How a form is shown. */
public enum ShowType {
    Modal, MainNewTabPage, InContainer
}
