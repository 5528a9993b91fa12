package com.soltevo.eseries.aa.gwt.style.client;

import com.google.gwt.resources.client.CssResource;

import java.util.List;

/**
 * Supplies the CSS resources that have to be injected at application start.
 */
public interface StyleInfo{
  /**
   * Each entry is injected in list order, before the framework stylesheet.
   */
  public List<CssResource> getResourcesForInjection();
}
