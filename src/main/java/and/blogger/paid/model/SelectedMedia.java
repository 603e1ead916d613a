/*
 * Pairs an Integer id with a Uri, a rotation counter and the MediaType derived from the URI.
 * Because the Uri is transient, writeObject and readObject must keep the same order: the default
 * fields first, then the URI string.
 */
package and.blogger.paid.model;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A picked media item. Its type is derived once from the URI at construction. Serialized, the URI
 * is written as its string.
 */
public class SelectedMedia implements Serializable
{
    private static final long serialVersionUID = 3069731433597967692L;

    private final Integer id;

    private transient Uri uri;

    /**
     * rotate steps this value through 0, 1, 2, 3 and back to 0. It wraps only at exactly 3, so the
     * value passed to the constructor decides where the cycle starts.
     */
    private int rotation = 0;

    /**
     * Both constructors overwrite this default. After deserialization, the value comes from the
     * stream rather than being derived again from the URI.
     */
    private MediaType mediaType = MediaType.Picture;

    public SelectedMedia(int id, Uri uri) {
       // Starts with a rotation of 0.
       this (id, uri, 0);
    }

    public SelectedMedia(int id, Uri uri, int rotation) {
        super();
        this.id = id;
        this.uri = uri;
        this.rotation = rotation;
        // resolveFromUri calls toString on the uri, so a null uri throws here.
        this.mediaType = MediaType.resolveFromUri(uri);
    }

    public Uri getUri()
    {
        return uri;
    }

    public int getRotation()
    {
        return rotation;
    }
    
    public MediaType getMediaType()
    {
        return mediaType;
    }

    public Integer getId()
    {
        return id;
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        // Requires a non-null uri, since toString is called on it.
        out.writeObject(uri.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // Reads back the string written last by writeObject and rebuilds the transient Uri from
        // it.
        uri = Uri.parse((String) in.readObject());
    }

    public void rotate()
    {
        if (rotation == 3) {
            rotation = 0;
        } else {
            rotation++;
        }
    }


}
