// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

/** An entry shown as cards. */
public class CardEntry extends EntryGrid {
}
