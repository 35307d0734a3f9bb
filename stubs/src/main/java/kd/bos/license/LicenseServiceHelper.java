// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.license;

import java.util.Collection;

/**
 * The licence server. This stand-in has no licence server behind it, so every check is refused:
 * no key, setting, date or class makes it pass.
 * <p>
 * Use: {@code LicenseCheckResult r = LicenseServiceHelper.check(appNumber, entity, ids, operationName);}
 * then {@code r.isPass()} (always false) and {@code r.getMessage()} (the refusal text naming the
 * application, the entity, the number of records and the operation).
 */
public final class LicenseServiceHelper {

    /**
     * Asks for a licence of the application to run an operation on some records of an entity.
     *
     * @param appNumber     application number, e.g. "soecadm"
     * @param entity        entity number, e.g. "soebs_appediform"
     * @param ids           ids of the records concerned (may be null)
     * @param operationName name of the operation shown in the message
     * @return the refusal
     */
    public static LicenseCheckResult check(String appNumber, String entity, Collection<?> ids, String operationName) {
        int count = ids == null ? 0 : ids.size();
        String message = String.format("应用“%s”未获得许可，无法对“%s”的%d条数据执行“%s”，请联系管理员。",
                appNumber, entity, count, operationName);
        return new LicenseCheckResult(false, message);
    }
}
