// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.control;

/** An embedded page. */
public class IFrame extends Control {
    public void setSrc(String src) {
        props.put("src", src);
    }
}
