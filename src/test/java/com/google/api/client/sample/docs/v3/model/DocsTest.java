/*
 * Pins the exact URLs that the DocsUrl factory methods build. Reads a DocumentListEntry from Atom
 * XML through a namespace dictionary. Checks that Debug.enableLogging lets CONFIG records from the
 * HttpTransport logger reach standard error.
 */
package com.google.api.client.sample.docs.v3.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.xml.Xml;
import com.google.api.client.xml.XmlNamespaceDictionary;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;

public class DocsTest {

	@Test
	public void docsUrlsForTheFeedsAndTheirHttpsTwins() {
		// Each builder is compared to an exact string, scheme included, since some of these URLs
		// use http and their twins use https.
		assertEquals("https://docs.google.com/feeds/default/private/full/-/document", DocsUrl.forDefaultPrivateFull().build());
		assertEquals("http://docs.google.com/feeds/default/private/full/", DocsUrl.forDefaultUpload().build());
		assertEquals("https://docs.google.com/feeds/default/private/full/", DocsUrl.forDefaultUploads().build());
		assertEquals("http://docs.google.com/feeds/default/private/full/abc?delete=true", DocsUrl.forDelete("abc").build());
		assertEquals("https://docs.google.com/feeds/default/private/full/document:abc", DocsUrl.forRenames("abc").build());
		assertEquals("http://docs.google.com/feeds/default/media/abc", DocsUrl.forUpdate("abc").build());
		assertEquals("https://docs.google.com/feeds/download/documents/export/Export?id=abc&exportFormat=txt",
				DocsUrl.forDownload_404s("abc").build());
		assertEquals("http://docs.google.com/feeds/download/documents/Export?docId=abc&exportFormat=html",
				DocsUrl.forDownload_302_html("abc").build());
	}

	@Test
	public void documentListEntryIsReadFromAtomXml() throws Exception {
		XmlPullParser parser = Xml.createParser();
		parser.setInput(new StringReader("<entry xmlns='http://www.w3.org/2005/Atom' xmlns:gd='http://schemas.google.com/g/2005'>"
				+ "<title>Memo</title><gd:resourceId>document:abc</gd:resourceId><Content>text</Content></entry>"));
		// The empty alias makes Atom the default namespace, so unprefixed elements such as Content
		// bind to the field of the same name, while gd covers resourceId.
		XmlNamespaceDictionary namespaces = new XmlNamespaceDictionary()
				.set("", "http://www.w3.org/2005/Atom").set("gd", "http://schemas.google.com/g/2005");
		DocumentListEntry entry = new DocumentListEntry();
		Xml.parseElement(parser, entry, namespaces, null);
		assertEquals("document:abc", entry.resourceId);
		assertEquals("text", entry.Content);
	}

	@Test
	public void enableLoggingPrintsTheTransportsConfigRecords() {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard error is swapped only while enableLogging runs, so a handler it builds around
		// System.err writes into the buffer; finally restores it even if the call throws.
		System.setErr(new PrintStream(printed, true));
		try {
			Debug.enableLogging();
		} finally {
			System.setErr(err);
		}
		Logger logger = Logger.getLogger(HttpTransport.class.getName());
		assertTrue(logger.isLoggable(Level.CONFIG));
		logger.config("GET https://docs.google.com/feeds");
		// Handlers may buffer records, so they are flushed before the buffer is read.
		for (Handler handler : logger.getHandlers())
			handler.flush();
		assertTrue(printed.toString().contains("GET https://docs.google.com/feeds"));
	}
}
