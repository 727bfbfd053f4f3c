/*
 * Blurs a bitmap with a two-pass box filter. A pass along each row writes into a scratch array,
 * then a pass along each column writes back into the pixel array, which is stored into the bitmap.
 */
package com.lorrafen.util;

import android.graphics.Bitmap;

/**
 * Box blur, horizontal then vertical, over each colour channel.
 */
public final class BitmapBlur {

    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
        // The input is changed in place only when reuse is allowed and it is mutable. Otherwise a
        // mutable ARGB_8888 copy is made, and a radius below 1 returns that copy unblurred.
        Bitmap bitmap = canReuseInBitmap && source.isMutable()
                ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] blurred = new int[w * h];
        boxBlur(pixels, blurred, w, h, radius, 1, w);
        boxBlur(blurred, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs lines of length count, stepping step within a line and lineStep between lines.
     */
    private static void boxBlur(int[] in, int[] out, int count, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < count; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges and n counts the pixels actually summed. With
                // radius 1, a row channel of 10, 20, 30 becomes 15, 20, 25 by integer division.
                for (int k = Math.max(0, i - radius); k <= Math.min(count - 1, i + radius); k++) {
                    int c = in[start + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
    }
}
