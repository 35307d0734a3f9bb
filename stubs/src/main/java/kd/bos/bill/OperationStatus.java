// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.bill;

/** Status a form opens in. */
public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
