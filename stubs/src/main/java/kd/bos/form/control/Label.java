// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.control;

/** A text label. */
public class Label extends Control {
    public void setText(String text) {
        props.put("text", text);
    }

    public String getText() {
        return (String) props.get("text");
    }
}
