/*
 * Hands out the next number for an entity. It builds a prefix from the entity key and today's
 * date, then looks up the existing numbers that share that prefix in the store of the entity the
 * key resolves to. The largest four-digit tail found is raised by one. The method is static and
 * synchronized, so concurrent callers in one process take turns.
 */
package kd.sihc.soebs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <p>Title:编码规则</p>
 * Numbers of an entity: a prefix from the entity key, the date (yyyyMMdd) and a four-digit
 * sequence that follows the highest number of that day in the store (for a form, among the rows of
 * the entity it shows).
 */
public final class CodeRuleService {

    private static final int SEQ_LENGTH = 4;

    private CodeRuleService() {
    }

    /**
     * Returns the next number of the entity, e.g. "APPFILEVERSION202405200003" for
     * "soebs_appfileversion".
     */
    public static synchronized String generateNumber(String entity) {
        // The prefix is the text after the first underscore, upper-cased, followed by today's
        // date: "soebs_appfileversion" gives "APPFILEVERSION" plus "20240520". A key with no
        // underscore is used whole, because indexOf returns -1.
        String prefix = entity.substring(entity.indexOf('_') + 1).toUpperCase(Locale.ROOT)
                + new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The numbers are those of the rows of the entity the key stands for (a form names its entity).
        String entityName = EntityMetadataCache.getDataEntityType(entity).getName();
        DynamicObject[] rows = new HRBaseServiceHelper(entityName).query("number",
                new QFilter[]{new QFilter("number", "like", prefix + "%")});
        // The "like" query also matches longer or non-numeric tails. Only a tail of exactly four
        // digits counts: with "0003" and "0010" stored, seq ends at 10.
        int seq = 0;
        for (DynamicObject row : rows) {
            String number = row.getString("number");
            String tail = number.substring(prefix.length());
            if (tail.length() == SEQ_LENGTH && tail.chars().allMatch(Character::isDigit)) {
                seq = Math.max(seq, Integer.parseInt(tail));
            }
        }
        // The sequence is zero-padded to four digits, so 10 + 1 gives "0011". Past 9999 the format
        // simply widens, and 10000 is printed whole.
        return prefix + String.format("%0" + SEQ_LENGTH + "d", seq + 1);
    }
}
