package and.blogger.paid.google.model;

import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.util.Key;
import com.google.api.client.xml.XmlNamespaceDictionary;
import com.google.api.client.xml.atom.AtomContent;

import java.io.IOException;
import java.util.List;

/**
 * Feed model that all feeds extends.
 */
public class Feed {

    @Key
    public Author author;

    @Key("link")
    public List<Link> links;

    /**
     * Stays 0 when the response has no such element.
     */
    @Key("openSearch:totalResults")
    public int totalResults;

    /**
     * The endpoint method for a get request on a feed. Returns the Feed result from a GET request.
     */
    public static Feed executeGet(GoogleTransport transport, GoogleUrl url,
            Class<? extends Feed> feedClass) throws IOException {
        HttpRequest request = transport.buildGetRequest();
        request.url = url;
        // The response is parsed into feedClass, and callers cast the result back to that same
        // class.
        return request.execute().parseAs(feedClass);
    }

    /**
     * The endpoint method for posting a new entry on the feed. Returns the <code>Entry</code>
     * result from a <code>POST</code> request.
     */
    public static Entry executeInsert(GoogleTransport transport, GoogleUrl url,
            XmlNamespaceDictionary namespaceDictionary, Entry entry) throws IOException {
        HttpRequest request = transport.buildPostRequest();
        request.setUrl(url.build());

        // The entry is written as Atom XML. The dictionary supplies the namespace prefixes used in
        // the @Key names, such as app: and openSearch:.
        AtomContent content = new AtomContent();
        content.namespaceDictionary = namespaceDictionary;
        content.entry = entry;
        request.content = content;
        // The reply is parsed as the entry's runtime class, so a subclass entry comes back as that
        // subclass.
        return request.execute().parseAs(entry.getClass());
    }

}
