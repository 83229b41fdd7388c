/*
 * Builds DocsUrl instances for Google Docs feed endpoints in two ways. forDefaultPrivateFull
 * starts from ROOT_URL and appends segments to the inherited pathParts list. The other public
 * helpers concatenate a complete address string, putting the caller's id into it as given. Each
 * string helper comes as a pair: the plain name uses http and the name with an added "s" uses
 * https, with the same path and query. The download helpers differ in path, id parameter name (id
 * or docId) and exportFormat (txt or html).
 */
package com.google.api.client.sample.docs.v3.model;

import com.google.api.client.googleapis.GoogleUrl;

/**
 * Google Docs API URL based on the URLBuilder of GoogleUrl.
 */
public class DocsUrl extends GoogleUrl {

  /** Root URL for Google Docs API. */
  public static final String ROOT_URL = "https://docs.google.com/feeds";

  /** @param encodedUrl encoded URL, including any existing query parameters */
  public DocsUrl(String encodedUrl) {
    // The superclass takes the already-encoded string, so callers must pass text that is already
    // percent-encoded.
    super(encodedUrl);
  }

  /**
   * Returns a new instance on every call, so callers can append to its pathParts without affecting
   * any other URL.
   */
  private static DocsUrl forRoot() {
    return new DocsUrl(ROOT_URL);
  }

  private static DocsUrl forDefault() {
    DocsUrl result = forRoot();
    // Adding one element to pathParts adds one path segment, which turns ROOT_URL into ROOT_URL +
    // "/default".
    result.pathParts.add("default");
    return result;
  }

  /**
   * Returns URL for {@code /default/private/full/-/document}.
   */
  public static DocsUrl forDefaultPrivateFull() {
    // Segments are appended in order, so the result reads ROOT_URL +
    // "/default/private/full/-/document".
    DocsUrl result = forDefault();
    result.pathParts.add("private");
    result.pathParts.add("full");
    result.pathParts.add("-");
    result.pathParts.add("document");
    return result;
  }
  
  /**
   * Ends in a trailing slash with no resource id, which gives the collection address itself.
   */
  public static DocsUrl forDefaultUpload() {
	  return new DocsUrl("http://docs.google.com/feeds/default/private/full/");
  }
  
  public static DocsUrl forDefaultUploads() {
	  return new DocsUrl("https://docs.google.com/feeds/default/private/full/");
  }
  
  public static DocsUrl forDelete(String resource_id) {
	  // With resource_id "abc" this yields ".../private/full/abc?delete=true".
	  return new DocsUrl("http://docs.google.com/feeds/default/private/full/" + resource_id + "?delete=true");
  }
  
  public static DocsUrl forDeletes(String resource_id) {
	  return new DocsUrl("https://docs.google.com/feeds/default/private/full/" + resource_id + "?delete=true");
  }
  
  public static DocsUrl forRename(String resource_id) {
	  // "%3A" is a percent-encoded colon, so resource_id "xyz" gives ".../full/document%3Axyz".
	  return new DocsUrl("http://docs.google.com/feeds/default/private/full/document%3A" + resource_id);
  }
  
  public static DocsUrl forRenames(String resource_id) {
	  return new DocsUrl("https://docs.google.com/feeds/default/private/full/document%3A" + resource_id);
  }
  
  public static DocsUrl forUpdate(String resource_id) {
	  // Uses the media path instead of the private/full path used by the delete and rename
	  // helpers.
	  return new DocsUrl("http://docs.google.com/feeds/default/media/" + resource_id);
  }
  
  public static DocsUrl forUpdates(String resource_id) {
	  return new DocsUrl("https://docs.google.com/feeds/default/media/" + resource_id);
  }
  
  public static DocsUrl forDownload_404(String docID) {
	  // Uses the export/Export path with query parameter "id" and asks for txt output.
	  return new DocsUrl("http://docs.google.com/feeds/download/documents/export/Export?id=" + docID + "&exportFormat=txt");
  }
  
  public static DocsUrl forDownload_404s(String docID) {
	  return new DocsUrl("https://docs.google.com/feeds/download/documents/export/Export?id=" + docID + "&exportFormat=txt");
  }
  
  public static DocsUrl forDownload_302(String docID) {
	  // Differs from forDownload_404 only in the path, which has no "export" segment, and in the
	  // query name "docId".
	  return new DocsUrl("http://docs.google.com/feeds/download/documents/Export?docId=" + docID + "&exportFormat=txt");
  }
  
  public static DocsUrl forDownload_302s(String docID) {
	  return new DocsUrl("https://docs.google.com/feeds/download/documents/Export?docId=" + docID + "&exportFormat=txt");
  }
  
  public static DocsUrl forDownload_404_html(String docID) {
	  // Same as forDownload_404 except that exportFormat is html.
	  return new DocsUrl("http://docs.google.com/feeds/download/documents/export/Export?id=" + docID + "&exportFormat=html");
  }
  
  public static DocsUrl forDownload_404s_html(String docID) {
	  return new DocsUrl("https://docs.google.com/feeds/download/documents/export/Export?id=" + docID + "&exportFormat=html");
  }
  
  public static DocsUrl forDownload_302_html(String docID) {
	  return new DocsUrl("http://docs.google.com/feeds/download/documents/Export?docId=" + docID + "&exportFormat=html");
  }
  
  public static DocsUrl forDownload_302s_html(String docID) {
	  return new DocsUrl("https://docs.google.com/feeds/download/documents/Export?docId=" + docID + "&exportFormat=html");
  }
}
