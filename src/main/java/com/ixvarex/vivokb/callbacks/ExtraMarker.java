/*
 * Empty marker interface; it declares no methods for implementers.
 */
package com.ixvarex.vivokb.callbacks;

public interface ExtraMarker {

}
