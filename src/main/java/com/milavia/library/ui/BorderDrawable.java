/*
 * Builds shape drawables that paint a fill and then a thin, dark, translucent outline of the same
 * shape, and builds a back button that changes with its state. The constructor derives the stroke
 * paint from the shape's own paint. onDraw paints the shape twice, first with the fill paint and
 * then with the stroke paint. makeBackButton puts two of these drawables, each with a makeLinear
 * gradient, into a StateListDrawable.
 */
package com.milavia.library.ui;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.Shape;

public class BorderDrawable extends ShapeDrawable {
    private static final int WIDTH = 2;

    Paint fillpaint;
    Paint strokepaint;

    public BorderDrawable(Shape shape) {
        super(shape);

        fillpaint = getPaint();
        // The stroke paint is copied before any shader is set, so a gradient put on getPaint()
        // later colours only the fill, not the outline.
        strokepaint = new Paint(fillpaint);
        strokepaint.setStyle(Paint.Style.STROKE);
        strokepaint.setStrokeWidth(WIDTH);
        strokepaint.setARGB(200, 55, 0, 0);
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint fillpaint) {
        // The fill is drawn first so that the outline lands on top of it.
        shape.draw(canvas, fillpaint);
        shape.draw(canvas, strokepaint);
    }

    public void setFillColour(int colour) {
        fillpaint.setColor(colour);
    }

    public static Shader makeLinear(int top, int middle, int bottom) {
        // Positions are null, so the three colours are spaced evenly from y=0 to y=50: top at 0,
        // middle at 25 and bottom at 50. MIRROR then reflects the gradient, so it reaches the top
        // colour again at y=100.
        return new LinearGradient(50, 0, 50, 50, new int[] { top, middle, bottom }, null, Shader.TileMode.MIRROR);
    }


    public static Drawable makeBackButton() {

        // Backbutton
        Path path = new Path();
        // The left edge is a single point at (0,50), which forms the arrow tip; the rest of the
        // path is a box from x=20 to x=100.
        path.moveTo(0, 50);
        path.lineTo(20, 0);
        path.lineTo(100, 0);
        path.lineTo(100, 100);
        path.lineTo(20, 100);
        path.close();

        // The standard size is 100 + WIDTH, so the 100-unit path is scaled to fill slightly less
        // than the drawable's bounds.
        ShapeDrawable d1 = new BorderDrawable(new PathShape(path, 100 + WIDTH, 100 + WIDTH));
        d1.getPaint().setShader(makeLinear(0x88202044, 0x55101044, 0x55101044));
        ShapeDrawable d2 = new BorderDrawable(new PathShape(path, 100 + WIDTH, 100 + WIDTH));
        d2.getPaint().setShader(makeLinear(0xFF666644, 0x55101044, 0x99404044));

        StateListDrawable states = new StateListDrawable();
        int p = android.R.attr.state_pressed;
        int s = android.R.attr.state_selected;
        // A StateListDrawable uses the first entry that matches. Unselected and unpressed shows
        // d1, while pressed or selected shows the brighter d2.
        states.addState(new int[] { -s, -p }, d1); // off
        states.addState(new int[] { -s, p }, d2); // pressed
        states.addState(new int[] { s }, d2);

        return states;
    }
    
}
