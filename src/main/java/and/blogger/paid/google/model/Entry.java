/*
 * Base Atom entry for the Google data feeds: the parser fills title and links, and changes go back
 * through the HTTP transport. A new entry is posted through Feed.executeInsert. Updating and
 * deleting both look up the entry's edit link, so the entry must have been read from the server
 * with that link before executePut or executeDelete is called.
 */
package and.blogger.paid.google.model;

import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.util.Key;
import com.google.api.client.xml.XmlNamespaceDictionary;
import com.google.api.client.xml.atom.AtomContent;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * Entry model that all entries extend. An entry is changed and deleted through its edit link.
 */
public class Entry implements Serializable {

    @Key
    public String title;

    @Key("link")
    public List<Link> links;

    /**
     * Posts a new entry to the feed at url. The reply is parsed as the entry's runtime class.
     */
    public static Entry executePost(GoogleTransport transport, GoogleUrl url, Entry entry,
            XmlNamespaceDictionary namespaceDictionary) throws IOException {
        return Feed.executeInsert(transport, url, namespaceDictionary, entry);
    }

    /**
     * Sends this entry to its edit link and returns the stored entry.
     */
    public Entry executePut(GoogleTransport transport, XmlNamespaceDictionary namespaceDictionary)
            throws IOException {
        HttpRequest request = transport.buildPutRequest();
        request.setUrl(Link.find(links, "edit"));
        AtomContent content = new AtomContent();
        content.namespaceDictionary = namespaceDictionary;
        content.entry = this;
        request.content = content;
        // Parsing as getClass() keeps the subclass, so a PhotoEntry that is put comes back as a
        // PhotoEntry.
        return request.execute().parseAs(getClass());
    }

    /**
     * Deletes this entry at its edit link.
     */
    public void executeDelete(GoogleTransport transport) throws IOException {
        HttpRequest request = transport.buildDeleteRequest();
        request.setUrl(Link.find(links, "edit"));
        // The response body is discarded; an error status comes out of execute as an exception.
        request.execute().ignore();
    }
}
