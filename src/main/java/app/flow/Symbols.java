/*
 * Holds two shared y_2 instances built with the labels UNINITIALIZED and NULL.
 */
package app.flow;

import dd.y_2;

public final class Symbols {
   public final static y_2 UNINITIALIZED = new y_2("UNINITIALIZED");
   public final static y_2 NULL = new y_2("NULL");
}
