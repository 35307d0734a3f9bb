// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.control.events;

/** Hears uploads and removals of an attachment control. */
public interface UploadListener {
    default void upload(UploadEvent evt) {
    }

    default void afterUpload(UploadEvent evt) {
    }

    default void remove(UploadEvent evt) {
    }

    default void afterRemove(UploadEvent evt) {
    }
}
