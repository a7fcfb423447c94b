/*
 * Supplies a renderer Component; Pane treats a null result as having no renderer.
 */
package app.layout;

public interface Host { Component getRenderer (); }
