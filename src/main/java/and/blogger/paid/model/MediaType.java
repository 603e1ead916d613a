/*
 * Three media kinds, each with a fixed numeric id used for lookup; a Uri can also be classified
 * into one of them.
 */
package and.blogger.paid.model;

import android.net.Uri;

public enum MediaType
{
    Picture(1),
    Video(2),
    YouTubeClip(3);

    private int mediaTypeId;

    private MediaType(int mediaTypeId) {
        this.mediaTypeId = mediaTypeId;
    }

    public int getMediaTypeId() {
        return mediaTypeId;
    }

    /**
     * Does a linear scan over the values. An unknown id such as 0 throws IllegalStateException
     * instead of returning null.
     */
    public static MediaType resolveByMediaTypeId(int mediaTypeId) {
        MediaType[] values = values();
        for (MediaType mt : values) {
            if (mt.getMediaTypeId() == mediaTypeId) return mt;
        }

        throw new IllegalStateException("Invalid MediaType.mediaTypeId : " + mediaTypeId);
    }

    public static MediaType resolveFromUri(Uri uri) {

        return (uri.toString().contains("video")) ? Video : (uri.getScheme().equals("share") && uri.getAuthority().equals("youtube")) ? YouTubeClip : Picture;
    }
}
