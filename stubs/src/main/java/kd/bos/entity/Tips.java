// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/** A tip shown next to a control. */
public class Tips {

    private LocaleString content;

    private String type;

    public LocaleString getContent() {
        return content;
    }

    public void setContent(LocaleString content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
