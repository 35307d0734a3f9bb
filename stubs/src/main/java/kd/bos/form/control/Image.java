// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.control;

/** An image. */
public class Image extends Control {
    public void setUrl(String url) {
        props.put("url", url);
    }
}
