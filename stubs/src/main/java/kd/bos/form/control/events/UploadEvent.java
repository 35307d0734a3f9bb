// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.control.events;

import java.util.EventObject;

/** Files uploaded to or removed from an attachment control; each url entry is a map of the file. */
public class UploadEvent extends EventObject {
    private final Object[] urls;

    public UploadEvent(Object source, Object[] urls) {
        super(source);
        this.urls = urls;
    }

    public Object[] getUrls() {
        return urls;
    }
}
