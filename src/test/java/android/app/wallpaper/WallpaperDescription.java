package android.app.wallpaper;

/**
 * Stand-in for an Android 16 class that Robolectric 4.18.1's WallpaperManager shadow needs on SDK 35.
 */
public final class WallpaperDescription {
}
