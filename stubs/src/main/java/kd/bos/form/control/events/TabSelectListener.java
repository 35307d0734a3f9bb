// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.control.events;

/** Hears tab selections. */
public interface TabSelectListener {
    void tabSelected(TabSelectEvent evt);
}
