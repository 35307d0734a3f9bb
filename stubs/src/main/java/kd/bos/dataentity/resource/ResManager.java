// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

/** Texts shown to users. Here every text is the Chinese one written in the code. */
public final class ResManager {

    /** The text, with the arguments formatted into it (%s or {0} placeholders) when there are any. */
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        // resourceId and project go unused; the platform finds translated texts by them.
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return text.contains("%") ? String.format(text, args) : MessageFormat.format(text, args);
    }
}
