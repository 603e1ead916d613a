package and.blogger.paid.model;

import android.net.Uri;

/**
 * A picked media item. Its type is derived once from the URI at construction.
 */
public class SelectedMedia
{
    private final Integer id;

    private final Uri uri;

    private int rotation = 0;

    private MediaType mediaType = MediaType.Picture;

    public SelectedMedia(int id, Uri uri) {
       // Defaults to rotation 0.
       this (id, uri, 0);
    }

    public SelectedMedia(int id, Uri uri, int rotation) {
        super();
        this.id = id;
        this.uri = uri;
        this.rotation = rotation;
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

    /**
     * Steps through 0, 1, 2, 3, and after 3 wraps back to 0.
     */
    public void rotate()
    {
        if (rotation == 3) {
            rotation = 0;
        } else {
            rotation++;
        }
    }


}
