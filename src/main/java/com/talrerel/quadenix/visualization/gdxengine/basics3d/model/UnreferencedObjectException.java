/*
 * A checked exception whose message is "Unreferenced object : " followed by the given object id.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model;

import lib.support.text.builder.StringConcat;

@SuppressWarnings("WeakerAccess")
public class UnreferencedObjectException extends Exception {

  public UnreferencedObjectException(final String objectId) {
    super(StringConcat.concat("Unreferenced object : ", objectId));
  }
}
