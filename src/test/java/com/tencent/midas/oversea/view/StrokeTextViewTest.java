package com.tencent.midas.oversea.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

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
        Activity activity = Robolectric.buildActivity(AFMainActivity.class).setup().get();
        StrokeTextView view = new StrokeTextView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.stroke_width, "3px").build());
        view.setText("Pay");
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 50);

        // Each text draw as "style width": the outline first, then the text itself.
        final List<String> draws = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                draws.add(paint.getStyle() + " " + paint.getStrokeWidth());
            }

            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                draws.add(paint.getStyle() + " " + paint.getStrokeWidth());
            }

            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                draws.add(paint.getStyle() + " " + paint.getStrokeWidth());
            }

            @Override
            public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
                    float x, float y, boolean isRtl, Paint paint) {
                draws.add(paint.getStyle() + " " + paint.getStrokeWidth());
            }
        });
        assertEquals("[STROKE 3.0, FILL 0.0]", draws.toString());
    }
}
