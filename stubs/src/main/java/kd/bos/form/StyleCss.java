// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form;

/** Inline size of a shown form. */
public class StyleCss {
    private String width;
    private String height;

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
