/*
 * Test helpers for a view tree that has already been measured and laid out. screenshot draws the
 * root into an ARGB_8888 bitmap of the view's own size and writes it out as PNG. visibleTexts
 * walks the tree depth first and lists each non-empty, on-screen TextView with its class and
 * window rectangle. A root with zero width or height makes Bitmap.createBitmap throw.
 */
package com.nornenix.ebook.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Test helpers: draw a view tree into a PNG and list the texts a person would see. */
public final class Screen {
    private Screen() {
    }

    public static File screenshot(View root, File out) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Makes the parent directories for relative paths such as target/screen.png. The result of
        // mkdirs is ignored, so a failure shows up as an exception from FileOutputStream.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument 100 has no effect. A false return is turned
            // into an IOException so a broken file is never reported as written.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                throw new IOException("compress failed");
            }
        }
        return out.getAbsoluteFile();
    }

    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown is false when this view or any ancestor is not VISIBLE, so a hidden subtree is
        // skipped as a whole.
        if (!v.isShown()) {
            return;
        }
        Rect r = new Rect();
        // getGlobalVisibleRect is false for a view clipped entirely off screen. Otherwise it fills
        // r with window coordinates, which print like "Title  [TextView @[0,0][540,72]]".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(r)) {
            out.add(((TextView) v).getText() + "  [" + v.getClass().getSimpleName() + " @" + r.toShortString() + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
