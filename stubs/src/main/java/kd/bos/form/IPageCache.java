// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form;

/** String values kept for one page. */
public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
