// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.entity.operate.result;

/** A message of an operation about one record. */
public interface IOperateInfo {
    String getMessage();

    Object getPkValue();
}
