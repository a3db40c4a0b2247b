/*
 * Empty final class with no members or behaviour.
 */
package aa.ALib;

@SuppressWarnings("unused")
public final class Placeholder { }
