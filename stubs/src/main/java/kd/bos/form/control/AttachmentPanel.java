// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

/** A panel of uploaded files; each file is a map (name, url, size, uid, ...). */
public class AttachmentPanel extends Control {
    private final List<Map<String, Object>> attachmentData = new ArrayList<>();
    public final List<UploadListener> uploadListeners = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    public List<Map<String, Object>> getAttachmentData() {
        return attachmentData;
    }

    /** A user uploads these files: the listeners hear upload, the files are added, then afterUpload. */
    @SafeVarargs
    public final void upload(Map<String, Object>... files) {
        UploadEvent evt = new UploadEvent(this, files);
        uploadListeners.forEach(l -> l.upload(evt));
        attachmentData.addAll(Arrays.asList(files));
        uploadListeners.forEach(l -> l.afterUpload(evt));
    }

    /** A user removes these files: the listeners hear remove, the files are removed, then afterRemove. */
    @SafeVarargs
    public final void remove(Map<String, Object>... files) {
        UploadEvent evt = new UploadEvent(this, files);
        uploadListeners.forEach(l -> l.remove(evt));
        attachmentData.removeAll(Arrays.asList(files));
        uploadListeners.forEach(l -> l.afterRemove(evt));
    }
}
