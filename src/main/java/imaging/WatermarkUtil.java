package imaging;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tjbaobao.framework.utils.Tools;

/**
 * Draws a watermark onto a copy of a picture, placed as PuzzleRenderer2 places it on video frames:
 * bottom-right, 8dp from the right edge and three times that from the bottom.
 */
public class WatermarkUtil {

    public static Bitmap addWatermark(Bitmap src, Bitmap mark) {
        // A mutable ARGB_8888 copy, so the source is left as it was and a Canvas can draw on it.
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        int margin = Tools.dpToPx(8);
        Canvas canvas = new Canvas(result);
        // Example: 200x200 picture, 48x16 mark, margin 8 gives the mark's top-left corner at (144,
        // 160).
        canvas.drawBitmap(mark, result.getWidth() - mark.getWidth() - margin,
                result.getHeight() - mark.getHeight() - margin * 3, null);
        return result;
    }
}
