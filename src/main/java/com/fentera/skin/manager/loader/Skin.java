/*
 * Plain holder with one private identifier field and no accessors.
 */
package com.fentera.skin.manager.loader;

public class Skin {

    private String mId;

}
