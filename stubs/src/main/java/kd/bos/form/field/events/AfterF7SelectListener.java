// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.field.events;

/** Hears picks in an F7 picker. */
public interface AfterF7SelectListener {
}
