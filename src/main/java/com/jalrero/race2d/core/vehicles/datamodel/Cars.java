/*
 * Exposes a string array through a public field, with no accessors.
 */
package com.jalrero.race2d.core.vehicles.datamodel;

public class Cars {

    public String[] library;
}
