package android.app.wallpaper;

/**
 * Stand-in for an Android 16 class, absent from SDK 35, that Robolectric 4.18.1's
 * ShadowWallpaperManager names; without it WallpaperManager can't load under SDK 35.
 */
public final class WallpaperDescription {
}
