// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.list;

/** Settings of a list column. */
public interface IListColumnConfig {
    String getListFieldKey();
}
