/*
 * Declares an empty public class with no fields, constants or methods.
 */
package com.fentera.player;

public class PPtvConstants {

}
