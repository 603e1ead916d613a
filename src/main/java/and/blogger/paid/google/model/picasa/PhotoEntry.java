/*
 * Models a Picasa Web photo entry and uploads new photos as raw JPEG bodies, returning the
 * server's parsed entry with its media group.
 */
package and.blogger.paid.google.model.picasa;

import and.blogger.paid.google.model.Entry;

import com.google.api.client.googleapis.GoogleHeaders;
import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.util.Key;

import java.io.IOException;
import java.io.InputStream;

/**
 * A photo of an album feed; media:group/media:content holds the stored picture's URL.
 */
public class PhotoEntry extends Entry {

    @Key("media:group")
    public MediaGroup mediaGroup;

    /**
     * Uploads a JPEG picture to the album feed at url. The file name, when known, goes in the Slug
     * header and becomes the photo's title.
     */
    public static PhotoEntry executeInsert(GoogleTransport transport, PicasaUrl url,
            InputStream pictureInputStream, String fileName) throws IOException {
        HttpRequest request = transport.buildPostRequest();
        request.url = url;
        if (fileName != null) {
            GoogleHeaders.setSlug(request.headers, fileName);
        }
        InputStreamContent content = new InputStreamContent();
        // Every upload is declared as JPEG, whatever the stream holds.
        content.type = "image/jpeg";
        // -1 marks the length as unknown, so the stream's size does not have to be worked out
        // first.
        content.length = -1;
        content.inputStream = pictureInputStream;
        request.content = content;
        // The reply is parsed as a PhotoEntry, so mediaGroup tells where the stored picture lives.
        return request.execute().parseAs(PhotoEntry.class);
    }
}
