// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form;

/** Buttons of a message box. */
public enum MessageBoxOptions {
    None, OKCancel, YesNo
}
