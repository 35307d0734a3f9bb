// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.control.events;

/** Hears clicks on the items of a toolbar or menu. */
public interface ItemClickListener {
    default void itemClick(ItemClickEvent evt) {
    }
}
