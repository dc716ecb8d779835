/*
 * Draws a picture captcha sized in dp: 100 by 40 dp, scaled by screen density. createBitmap picks
 * its characters from CHARS and stores them in code. It draws each character in a random dark
 * colour with a small random tilt, then crosses the picture with random lines. getCode returns
 * null until createBitmap has run, and it changes on each later call.
 */
package com.app.baseframe.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Picture captcha: createBitmap() draws a new random 4-character code with noise lines, getCode()
 * gives the code last drawn.
 */
public class CodeUtils {

    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int LENGTH = 4;
    private static final int LINES = 5;

    private final Random random = new Random();
    private final float density;
    private String code;

    public CodeUtils(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public Bitmap createBitmap() {
        // On a screen of density 2, the picture is 200 by 80 pixels.
        int width = (int) (100 * density);
        int height = (int) (40 * density);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(height * 0.6f);
        // Splits the width into LENGTH + 1 slots and places character i at the middle of slot i. A
        // width of 200 gives a step of 40 and x values of 20, 60, 100 and 140.
        float step = width / (float) (LENGTH + 1);
        for (int i = 0; i < LENGTH; i++) {
            paint.setColor(randomColor());
            paint.setFakeBoldText(random.nextBoolean());
            float x = step * (i + 0.5f);
            float y = height * 0.7f;
            canvas.save();
            // Tilts each character between -15 and +15 degrees around its baseline point. save and
            // restore keep the tilt from reaching later drawing.
            canvas.rotate(random.nextInt(31) - 15, x, y);
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
            canvas.restore();
        }
        paint.setStrokeWidth(density);
        for (int i = 0; i < LINES; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }

    private int randomColor() {
        // Each channel is below 160, so every colour is darker than the light grey background,
        // whose channels are 238.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
