/*
 * Draws a button entirely on its own canvas: a flat background, a rounded body in the button color
 * with darker gradients along the bottom and right and lighter ones along the top and left, a
 * border, a translucent blue overlay while pressed, and centered text. Setters store colors and
 * sizes in fields, and the overloads that take a unit convert to pixels through changeSize; onDraw
 * reads those fields on every frame. onTouchEvent tracks the pressed state in touchDownFlg and
 * invalidates, so onDraw repaints with or without the overlay. When the button is disabled, the
 * body is drawn light gray, the text gray, and touches are ignored.
 */
package com.talvotra.chordchart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

/**
 * カスタムボタン
 */
public class CustomButton extends AppCompatButton {
    /**
     * One Paint is reused for every drawing step and keeps its style, color and shader between
     * steps and between frames, so each step sets what it needs.
     */
    private Paint paint = new Paint();
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; onDraw paints the pressed overlay
     * only while it is true and the view is enabled.
     */
    private boolean touchDownFlg = false;
    private int backgroundColor = Color.WHITE;
    private int buttonColor = Color.WHITE;
    private int strokeColor = Color.BLACK;
    private int textColor = Color.BLACK;
    /**
     * Inset in pixels from each view edge to the button body; the area outside it shows
     * backgroundColor.
     */
    private float margin = 15.0f;
    private float strokeWidth = 3.0f;
    private float shadowWidth = 3.0f;
    private float textSize = 50.0f;
    /**
     * Pixels added to the text baseline; positive values move the text down.
     */
    private float textVerticalAdd = 0.0f;
    /**
     * Corner radius in pixels for every rounded rectangle; half of it is also the inset of the
     * pressed overlay.
     */
    private float round = 5.0f;

    public CustomButton(Context context) {
        super(context);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Only stores the color, which onDraw uses to fill the whole view before drawing the body;
        // the superclass background is not changed.
        backgroundColor = color;
    }

    public void setButtonColor(int color) {
        buttonColor = color;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    @Override
    public void setTextColor(int color) {
        // Stored for the text in onDraw; the disabled state overrides it with gray.
        textColor = color;
    }

    /**
     * 幅の設定
     *
     * @param unit : 設定の単位
     * @param size : 設定値
     */
    public void setMargin(int unit, float size) {
        margin = changeSize(unit, size);
    }

    /**
     * 幅の設定
     *
     * @param margin : サイズ(pixel)
     */
    public void setMargin(float margin) {
        this.margin = margin;
    }

    /**
     * 線幅の設定
     *
     * @param unit : 設定の単位
     * @param size : 設定値
     */
    public void setStrokeWidth(int unit, float size) {
        strokeWidth = changeSize(unit, size);
    }

    /**
     * 線幅の設定
     *
     * @param strokeWidth : サイズ(pixel)
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * 影幅の設定
     *
     * @param unit : 設定の単位
     * @param size : 設定値
     */
    public void setShadowWidth(int unit, float size) {
        shadowWidth = changeSize(unit, size);
    }

    /**
     * 影幅の設定
     *
     * @param shadowWidth : サイズ(pixel)
     */
    public void setShadowWidth(float shadowWidth) {
        this.shadowWidth = shadowWidth;
    }

    /**
     * テキストサイズの設定
     *
     * @param unit : 設定の単位
     * @param size : 設定値
     */
    @Override
    public void setTextSize(int unit, float size) {
        // The superclass also receives the size so its own measurement uses it, while the field
        // keeps the pixel value for the Paint in onDraw.
        super.setTextSize(unit, size);
        textSize = changeSize(unit, size);
    }

    /**
     * テキストサイズの設定
     *
     * @param size : サイズ(pixel)
     */
    @Override
    public void setTextSize(float size) {
        // Passes pixels explicitly, so both the superclass and the field hold the same pixel size.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        this.textSize = size;
    }

    /**
     * テキストの微調整の設定
     *
     * @param unit : 設定の単位
     * @param size : 設定値
     */
    public void setTextVerticalAdd(int unit, float size) {
        textVerticalAdd = changeSize(unit, size);
    }

    /**
     * テキストの微調整の設定
     *
     * @param textVerticalAdd : サイズ(pixel)
     */
    public void setTextVerticalAdd(float textVerticalAdd) {
        this.textVerticalAdd = textVerticalAdd;
    }

    /**
     * 角丸の設定
     *
     * @param unit : 設定の単位
     * @param size : 設定値
     */
    public void setRound(int unit, float size) {
        round = changeSize(unit, size);
    }

    /**
     * 角丸の設定
     *
     * @param round : サイズ(pixel)
     */
    public void setRound(float round) {
        this.round = round;
    }

    /**
     * sizeを指定の単位をpixel単位に変換
     *
     * @param unit : 設定の単位
     * @param size : 設定値
     */
    private float changeSize(int unit, float size) {
        // Without a context, system resources supply the display metrics.
        Context c = getContext();
        Resources r = (c == null) ? Resources.getSystem() : c.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        float density = dm.density;
        // This one exact density value is replaced by a fixed larger value before dp conversion;
        // every other density is used as reported.
        if (density == 1.3312501f) {
            density = 2.222222f;
        }
        float ret = size;

        // Units not listed leave size unchanged, as for pixels. For example, 10 dp at density 2
        // gives 20 px, and 10 pt at xdpi 320 gives 10 * 320 / 72 ≈ 44.4 px.
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_PX:
                break;
            case TypedValue.COMPLEX_UNIT_DIP:
                ret *= density;
                break;
            case TypedValue.COMPLEX_UNIT_SP:
                ret *= dm.scaledDensity;
                break;
            case TypedValue.COMPLEX_UNIT_PT:
                ret = ret * dm.xdpi * (1.0f / 72);
                break;
            case TypedValue.COMPLEX_UNIT_IN:
                ret *= dm.xdpi;
                break;
            case TypedValue.COMPLEX_UNIT_MM:
                // There are 25.4 mm per inch, so 25.4 mm converts to exactly xdpi pixels.
                ret = ret * dm.xdpi * (1.0f / 25.4f);
                break;
        }

        return ret;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draws first, so everything below is painted over its output.
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        //背景の描画
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(backgroundColor);
        canvas.drawRect(0, 0, w, h, paint);

        //本体の色の描画
        int drawButtonColor = isEnabled()? buttonColor : Color.LTGRAY;
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(drawButtonColor);
        int drawButtonColorR = Color.red(drawButtonColor);
        int drawButtonColorG = Color.green(drawButtonColor);
        int drawButtonColorB = Color.blue(drawButtonColor);
        // The highlight moves each channel 70% of the way toward 255, and the shade keeps 65% of
        // it; for a channel of 100, light is 255 - (int)(155 * 0.3) = 209 and dark is 65.
        int lightColorR = 255 - (int) ((255 - drawButtonColorR) * 0.3f);
        int lightColorG = 255 - (int) ((255 - drawButtonColorG) * 0.3f);
        int lightColorB = 255 - (int) ((255 - drawButtonColorB) * 0.3f);
        int darkColorR = (int) (drawButtonColorR * 0.65f);
        int darkColorG = (int) (drawButtonColorG * 0.65f);
        int darkColorB = (int) (drawButtonColorB * 0.65f);
        RectF rectButton = new RectF(margin, margin, w - margin, h - margin);
        canvas.drawRoundRect(rectButton, round, round, paint);

        //下部の影の描画
        LinearGradient lgrDownShadow = new LinearGradient((int) (w / 2), h - shadowWidth, (int) (w / 2), h - margin,
                Color.argb(0, darkColorR, darkColorG, darkColorB),
                Color.argb(160, darkColorR, darkColorG, darkColorB),
                Shader.TileMode.CLAMP);
        // The shade fades from transparent to alpha 160 of the dark color between h - shadowWidth
        // and h - margin; CLAMP holds the end colors beyond that span.
        paint.setShader(lgrDownShadow);
        RectF rectDownShadow = new RectF(margin, h - shadowWidth, w - margin, h - margin);
        canvas.drawRoundRect(rectDownShadow, round, round, paint);

        //右部の影の描画
        LinearGradient lgrRightShadow = new LinearGradient(w - shadowWidth, (int) (h / 2), w - margin, (int) (h / 2),
                Color.argb(0, darkColorR, darkColorG, darkColorB),
                Color.argb(160, darkColorR, darkColorG, darkColorB),
                Shader.TileMode.CLAMP);
        paint.setShader(lgrRightShadow);
        RectF rectRightShadow = new RectF(w - shadowWidth, margin, w - margin, h - margin);
        canvas.drawRoundRect(rectRightShadow, round, round, paint);

        //上部の輝きの描画
        LinearGradient lgrUpLight = new LinearGradient((int) (w / 2), margin, (int) (w / 2), shadowWidth,
                Color.argb(255, lightColorR, lightColorG, lightColorB),
                Color.argb(0, lightColorR, lightColorG, lightColorB),
                Shader.TileMode.CLAMP);
        // The highlight gradients run from the opaque light color at margin to transparent at
        // shadowWidth, mirroring the shade on the opposite edges.
        paint.setShader(lgrUpLight);
        RectF rectUpLight = new RectF(margin, margin, w - margin, shadowWidth);
        canvas.drawRoundRect(rectUpLight, round, round, paint);

        //左部の輝きの描画
        LinearGradient lgrLeftLight = new LinearGradient(margin, (int) (h / 2), shadowWidth, (int) (h / 2),
                Color.argb(255, lightColorR, lightColorG, lightColorB),
                Color.argb(0, lightColorR, lightColorG, lightColorB),
                Shader.TileMode.CLAMP);
        paint.setShader(lgrLeftLight);
        RectF rectLeftLight = new RectF(margin, margin, shadowWidth, h - margin);
        canvas.drawRoundRect(rectLeftLight, round, round, paint);

        //左上の輝きの描画
        RadialGradient rarLight = new RadialGradient(shadowWidth * 0.55f, shadowWidth * 0.55f, shadowWidth * 0.55f,
                Color.argb(160, 255, 255, 255),
                Color.argb(0, 255, 255, 255),
                Shader.TileMode.CLAMP);
        // A white radial glow with radius 0.55 * shadowWidth, centered at that same offset from
        // the view's top-left corner, fading from alpha 160 to transparent.
        paint.setShader(rarLight);
        RectF rectLight = new RectF(margin, margin, shadowWidth, shadowWidth);
        canvas.drawRoundRect(rectLight, round, round, paint);

        //枠線の描画
        paint.setShader(null);
        // The shader was cleared just before this, so the border, overlay and text draw in plain
        // colors; it stays null, so the next frame's background fill is also unshaded.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        // The border rectangle grows by half the stroke width on each side, so the stroke sits
        // outside the body's edge; with margin 15 and stroke 3 it starts at 13.5.
        RectF rectStroke = new RectF(margin - strokeWidth / 2, margin - strokeWidth / 2, w - margin + strokeWidth / 2, h - margin + strokeWidth / 2);
        canvas.drawRoundRect(rectStroke, round, round, paint);

        //押下中の色の描画
        if ((isEnabled()) && (touchDownFlg)) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.argb(128, 0, 198, 255));
            // The overlay is inset only by round / 2, so it covers the margin as well; with round
            // 5 it spans 2.5 to w - 2.5.
            RectF rectTouchDown = new RectF(round / 2, round / 2, w - round / 2, h - round / 2);
            canvas.drawRoundRect(rectTouchDown, round, round, paint);
        }

        //テキストの描画
        paint.setStyle(Paint.Style.FILL);
        if (isEnabled()) {
            paint.setColor(textColor);
        } else {
            paint.setColor(Color.GRAY);
        }
        // Text size is the stored pixel value, whichever setTextSize overload set it.
        paint.setTextSize(textSize);
        String str = getText().toString();
        // The x position centers the measured width, and the baseline h / 2 - (descent + ascent) /
        // 2 centers the glyph box; for example, h 100, ascent -40 and descent 10 give 50 + 15 =
        // 65.
        canvas.drawText(str, w / 2 - paint.measureText(str) / 2, h / 2 - (paint.descent() + paint.ascent()) / 2 + textVerticalAdd, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled button returns false without reaching the superclass, so it consumes no
        // touches and fires no clicks.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // invalidate runs only when the state changes, so repeated events do not repaint.
                if (!touchDownFlg) {
                    touchDownFlg = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchDownFlg) {
                    touchDownFlg = false;
                    invalidate();
                }
                break;
            // A cancelled gesture clears the pressed look just as a release does.
            case MotionEvent.ACTION_CANCEL:
                if (touchDownFlg) {
                    touchDownFlg = false;
                    invalidate();
                }
                break;
        }

        // Superclass handling still runs for enabled buttons, which keeps click dispatch working.
        return super.onTouchEvent(event);
    }
}
