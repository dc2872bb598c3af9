package app.puzzle;

import android.content.Context;
import android.graphics.Typeface;

import com.tjbaobao.framework.base.BaseApplication;

import java.io.File;

/**
 * The game's folders and fonts. The folders lie in the app's own storage and are made when first
 * handed out; each path ends with a separator, so callers append a file name.
 */
public class AppPaths {
    /**
     * Loaded once, in the static block; fonts/bold.ttf and fonts/regular.ttf must be in assets.
     */
    public static final Typeface boldTypeface;
    public static final Typeface regularTypeface;
    /** Board layouts of saved games, "<code>.config". */
    public static final String configDir;

    static {
        // The static block needs BaseApplication's context, so nothing may touch this class before
        // the application exists.
        Context context = BaseApplication.getContext();
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/bold.ttf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/regular.ttf");
        // configDir is made once, at class load; the other folders are made again on each call.
        configDir = folder(context.getFilesDir(), "config");
    }

    private static String folder(File parent, String name) {
        File dir = new File(parent, name);
        // The result of mkdirs is ignored; a folder that already exists is fine.
        dir.mkdirs();
        // For example, <filesDir>/share becomes "<filesDir>/share/".
        return dir.getAbsolutePath() + File.separator;
    }

    /** Exported pictures and videos, handed to other apps. */
    public static String getSharePath() {
        return folder(BaseApplication.getContext().getFilesDir(), "share");
    }

    /** Cropped photos on their way to becoming a puzzle. */
    public static String getTempImagePath() {
        return folder(BaseApplication.getContext().getCacheDir(), "temp");
    }

    /** Pictures of the games played, "<puzzle code>.jpg". */
    public static String getSaveDir() {
        return folder(BaseApplication.getContext().getFilesDir(), "save");
    }
}
