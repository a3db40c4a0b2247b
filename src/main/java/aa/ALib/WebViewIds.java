package aa.ALib;

public final class WebViewIds {

    public static final int webViewId = 2131099648;
}
