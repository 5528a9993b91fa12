/*
 * Two static helpers that undo URL encoding of ids with GWT's URL class: one for query-string
 * values, one for path segments.
 */
package com.dalritra.aa.arraymgt.common;

import com.google.gwt.http.client.URL;

/**
 * Decoding of the object ids (urn:...) that reach the client in a URL.
 */
public class ObjectIdUtil {
  /**
   * Decodes an id taken from a query parameter ('+' stands for a space).
   *
   * @param id - the encoded id.
   * @return the decoded id.
   */
  public static String decodeParameter(String id) {
    return URL.decodeQueryString(id);
  }

  /**
   * Decodes an id that was encoded as one path segment of a URL.
   *
   * @param id - the encoded id.
   * @return the decoded id.
   */
  public static String decodePathVariable(String id) {
    // Unlike decodeParameter, a '+' stays a plus sign here, because path segments encode spaces as
    // %20.
    return URL.decodePathSegment(id);
  }
}
