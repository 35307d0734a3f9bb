// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.dataentity.metadata;

/** Something of the metadata that has a name. */
public interface IMetadata {

    String getName();
}
