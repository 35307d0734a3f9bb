// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.list;

/** A list column. */
public interface IListColumn extends IListColumnConfig {
    void setFixed(boolean fixed);

    boolean isFixed();
}
