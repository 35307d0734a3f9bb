// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.field.events;

/** Hears the opening of an F7 picker. */
public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent e);
}
