// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.IOperateInfo;

/** The messages of the validators of an operation. */
public class ValidateResultCollection {
    private final List<IOperateInfo> allErrorInfo = new ArrayList<>();

    public List<IOperateInfo> getAllErrorInfo() {
        return allErrorInfo;
    }
}
