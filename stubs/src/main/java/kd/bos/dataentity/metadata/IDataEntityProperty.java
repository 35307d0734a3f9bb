// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.dataentity.metadata;

/** A property of a data entity type. */
public interface IDataEntityProperty extends IMetadata {
}
