package com.melrerex.base.define;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.melrerex.erciyuan.R;

/**
 * App-wide constants: the server address, the screen metrics read from the display when the class
 * loads, the category picture and icon tables, and the storage paths tried for files.
 */
public class Define {

    /** System property that points the app at another server (tests and the start runner). */
    public static final String BASEURL_PROPERTY = "erciyuan.baseurl";

    /** The app's own API host; a run sets the system property erciyuan.baseurl to use another. */
    public static String REQUEST_BASEURL = System.getProperty(BASEURL_PROPERTY, "http://api.backend.example");

    // Screen metrics, in pixels and display density, as the display reports them.
    public static float DENSITY;
    public static float density;
    public static float scaledDensity;
    public static float SCALESITY;
    public static int widthPx;
    public static int heightPx;
    public static int screenWidth;
    public static int screenHeight;
    /** Gap between grid cells, 2dp in pixels. */
    public static int GRID_SPACING;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        DENSITY = metrics.density;
        density = metrics.density;
        scaledDensity = metrics.scaledDensity;
        SCALESITY = metrics.scaledDensity;
        widthPx = metrics.widthPixels;
        heightPx = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        GRID_SPACING = (int) (2 * metrics.density + 0.5f);
    }

    /** Mount points tried in order for the app's files when external storage is not mounted. */
    public static final String[] INTERNAL_STORAGE_PATHS = {
            "/storage/sdcard0",
            "/storage/sdcard1",
            "/storage/emulated/0",
            "/mnt/sdcard",
            "/mnt/emmc",
    };

    /**
     * Category names as the server sends them; a category's picture id is its index here, and a name
     * not listed gets an index past the tables (the views then show R.drawable.newest).
     */
    public static final String[] CATEGORY_NAMES = {
            "动漫", "游戏", "小说", "同人", "Cosplay", "音乐", "影视", "绘画", "声优", "生活",
    };

    /** Large category pictures, indexed by a category's picture id. */
    public static final int[] CATEGORY_PICTURES = {
            R.drawable.category_picture_0,
            R.drawable.category_picture_1,
            R.drawable.category_picture_2,
            R.drawable.category_picture_3,
            R.drawable.category_picture_4,
    };

    /** Small category icons, indexed by a category's picture id. */
    public static final int[] categoryIcons = {
            R.drawable.category_icon_0,
            R.drawable.category_icon_1,
            R.drawable.category_icon_2,
            R.drawable.category_icon_3,
            R.drawable.category_icon_4,
            R.drawable.category_icon_5,
            R.drawable.category_icon_6,
            R.drawable.category_icon_7,
            R.drawable.category_icon_8,
            R.drawable.category_icon_9,
    };
    // The same icon table under the names the other screens use.
    public static final int[] categoryIconResId = categoryIcons;
    public static final int[] categoryIconResIds = categoryIcons;
    public static final int[] CATEGORY_ICON_RES = categoryIcons;

    /** Characters from which AppSettings builds its keys by fixed positions. */
    public static final String[] CHAR_TABLE = {
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
            "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m",
            "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z",
    };

    public static int getCategoryPictureIdByCategoryName(String categoryName) {
        for (int i = 0; i < CATEGORY_NAMES.length; i++) {
            if (CATEGORY_NAMES[i].equals(categoryName)) {
                return i;
            }
        }
        return CATEGORY_NAMES.length;
    }

    /** The picture id of a category name, as the decimal string LZTopicCategory holds. */
    public static String getCategoryPictureId(String categoryName) {
        return String.valueOf(getCategoryPictureIdByCategoryName(categoryName));
    }
}
