package app.ALib;

@SuppressWarnings("unused")
public final class Placeholder { }
