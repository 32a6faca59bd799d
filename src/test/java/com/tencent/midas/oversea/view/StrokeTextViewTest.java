/*
 * Builds a StrokeTextView whose attribute set gives stroke_width as 3px, fixes it at 200 by 50
 * pixels, and draws it into a Canvas subclass that records each text draw instead of rendering it.
 * The expected lists show the outline pass at width 3 drawn before the plain fill pass, and the
 * second draw checks that setText alone is enough for the outline to follow the new text.
 */
package com.tencent.midas.oversea.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.gs5.cfm.AFMainActivity;
import com.tencent.midas.pay.oversea.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrokeTextViewTest {

    @Test
    public void inflatedWithStrokeWidthItDrawsItsOutlineAtThatWidthUnderTheText() {
        // setup() runs the activity through create, start and resume, so the view gets a fully
        // created context.
        Activity activity = Robolectric.buildActivity(AFMainActivity.class).setup().get();
        StrokeTextView view = new StrokeTextView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.stroke_width, "3px").build());
        view.setLayoutParams(new ViewGroup.LayoutParams(200, 50));
        view.setText("Pay");
        // EXACTLY specs pin the size at 200 by 50 whatever the text, and layout must follow
        // measure before draw so the text has bounds to be placed in.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 50);
        assertEquals("[STROKE 3.0 Pay, FILL 0.0 Pay]", draw(view));

        // A fixed-size view is not measured again after setText; the outline follows the new text.
        view.setText("Paid");
        assertEquals("[STROKE 3.0 Paid, FILL 0.0 Paid]", draw(view));
    }

    /** Each text draw as "style width text": the outline first, then the text itself. */
    private static String draw(View view) {
        final List<String> draws = new ArrayList<>();
        // All four text entry points are overridden, so a draw is recorded whichever one the
        // view's text layout calls.
        view.draw(new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888)) {
            private void add(CharSequence text, Paint paint) {
                // The style prints as its enum name and the float width as for example 3.0, giving
                // records such as "STROKE 3.0 Pay".
                draws.add(paint.getStyle() + " " + paint.getStrokeWidth() + " " + text);
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                // Only the start to end slice is recorded, since the whole sequence may hold more
                // than this call draws.
                add(text.subSequence(start, end), paint);
            }

            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                add(new String(text, index, count), paint);
            }

            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                add(text.substring(start, end), paint);
            }

            @Override
            public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
                    float x, float y, boolean isRtl, Paint paint) {
                add(text.subSequence(start, end), paint);
            }
        });
        return draws.toString();
    }
}
