// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form;

/** Kind of a confirmation. */
public enum ConfirmTypes {
    Default, Delete
}
