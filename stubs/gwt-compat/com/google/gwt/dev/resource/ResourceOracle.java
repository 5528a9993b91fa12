/*
 * Project compatibility interface - NOT part of GWT and not a copy of GXT.
 * GWT 2.8.2's com.google.gwt.dev.resource.ResourceOracle (same five methods) plus the
 * getResourceMap() method that GWT 2.8 removed and GXT 3.1.1's XTemplatesGenerator still calls.
 * Put ahead of gwt-dev on the GWT compiler classpath only; never package it into the war.
 */
package com.google.gwt.dev.resource;

import java.io.InputStream;
import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public interface ResourceOracle {

  void clear();

  Set<String> getPathNames();

  Resource getResource(String pathName);

  InputStream getResourceAsStream(String pathName);

  Set<Resource> getResources();

  /** Removed in GWT 2.8; get(path) answers through getResource(path). */
  default Map<String, Resource> getResourceMap() {
    final ResourceOracle oracle = this;
    return new AbstractMap<String, Resource>() {
      @Override
      public Resource get(Object path) {
        return path instanceof String ? oracle.getResource((String) path) : null;
      }

      @Override
      public boolean containsKey(Object path) {
        return get(path) != null;
      }

      @Override
      public Set<Map.Entry<String, Resource>> entrySet() {
        Set<Map.Entry<String, Resource>> entries = new LinkedHashSet<Map.Entry<String, Resource>>();
        for (String name : oracle.getPathNames()) {
          entries.add(new AbstractMap.SimpleImmutableEntry<String, Resource>(name, oracle.getResource(name)));
        }
        return entries;
      }
    };
  }
}
