/*
 * Declares an empty class with no fields or methods, so it adds no behaviour.
 */
package bip.gwm.ar.plugin.rollback;

public class GenerateMaterial {
}
