/*
 * Indices and attribute-ID arrays for two custom view styleables. Each index constant gives an
 * attribute's position in its array; for example, SignInButton_scopeUris = 2 selects the third
 * entry of SignInButton.
 */
package app.styleable;

public final class StyleableAttrs {

    public static final int LoadingImageView_circleCrop = 0;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    public static final int[] LoadingImageView = {
            2130903163,
            2130903311,
            2130903312
    };
    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
    public static final int[] SignInButton = {
            2130903127,
            2130903186,
            2130903452
    };
}
