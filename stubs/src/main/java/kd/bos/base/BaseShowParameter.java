// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

/** Opens a base data form. */
public class BaseShowParameter extends BillShowParameter {
}
