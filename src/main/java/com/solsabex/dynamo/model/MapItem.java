/*
 * Marker interface with no methods, implemented by DefaultMapItem.
 */
package com.solsabex.dynamo.model;

public interface MapItem {}
