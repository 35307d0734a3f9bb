// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form;

/** The button a user pressed in a message box. */
public enum MessageBoxResult {
    Yes
}
