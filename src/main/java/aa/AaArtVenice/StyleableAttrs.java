package aa.AaArtVenice;

// used by ArtGalleryAdapter to obtain gallery item resources
public final class StyleableAttrs {
    // obtain background resource ID
    public static final int [] galleryItemBackground =
        new int [] { android.R.attr.galleryItemBackground };

    /**
     * Results from obtainStyledAttributes are indexed by position in these arrays, not by ID.
     */
    public static final int [] attrSet =
        new int [] { 2130771968, 2130771969, 2130771970 };

    public static final int [] extraAttrs =
        new int [] { android.R.attr.preferenceLayoutChild };
}
