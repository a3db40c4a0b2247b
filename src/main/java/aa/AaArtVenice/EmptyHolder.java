package aa.AaArtVenice;

// Nothing in the class
public final class EmptyHolder {
}
