/*
 * Registers a Ruby on Rails web service under the id "image", whose handling is the Ruby template
 * at /s101/ImageController.rb.
 */
package com.miretra.plugins.sonar.web;

import org.sonar.api.web.AbstractRubyTemplate;
import org.sonar.api.web.RubyRailsWebservice;

/**
 * Extends the S101 webapp to serve images.
 */
public class ImageWebService extends AbstractRubyTemplate implements RubyRailsWebservice {

  protected String getTemplatePath() {
    return "/s101/ImageController.rb";
  }

  public String getId() {
    return "image";
  }
}
