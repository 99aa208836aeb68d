package com.fentera.comi.data;

/**
 * Marker for classes whose fields are read and written by name (JSON protocol and cache
 * models), so that their field names must be kept as they are.
 */
public interface IUnProguardComi {
}
