/*
 * Empty MapItem implementation that the map fragment creates and holds.
 */
package com.solsabex.dynamo.model;

public final class DefaultMapItem implements MapItem {}
