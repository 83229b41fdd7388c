package com.google.api.client.sample.docs.v3.model;

/**
 * An Atom entry; the Docs entries extend it with their own keyed fields.
 */
public class Entry {
}
