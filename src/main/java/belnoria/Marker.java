/*
 * Declares an empty interface with no methods; OrderViewScreen implements it.
 */
package belnoria;

public interface Marker {}
