package com.google.api.client.sample.docs.v3.model;

import com.google.api.client.util.Key;

/**
 * An individual Google Docs document.
 *
 */
public class DocumentListEntry extends Entry {

  /** Document's resource id. */
  @Key("gd:resourceId")
  public String resourceId;

  /** Document's document content text. */
  @Key("Content")
  public String Content;
}
