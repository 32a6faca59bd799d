/*
 * Draws text with an outline by keeping a second, hidden TextView built from the same attributes
 * and drawing it just before the normal filled text. The constructors all lead to init, which
 * reads the stroke_width attribute and switches the copy's paint to a black stroke. onMeasure,
 * onLayout and setLayoutParams repeat each step on the copy so that both views get the same
 * bounds. onMeasure and onDraw also copy this view's text over whenever the two texts differ.
 */
package com.tencent.midas.oversea.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.midas.pay.oversea.R;

public class StrokeTextView extends TextView   
{  
    /**
     * Never added to a parent; it is only driven by the measure, layout and draw calls passed on
     * from this view.
     */
    private TextView mOutlineTextView = null;  
    private int mStrokeWidth;  
      
    public StrokeTextView(Context context)   
    {  
        this(context, null, 0);  
    }  
      
    public StrokeTextView(Context context, AttributeSet attrs)  
    {     
        this(context, attrs, 0);  
    }  
      
    public StrokeTextView(Context context, AttributeSet attrs, int defStyle)   
    {       
        super(context, attrs, defStyle);  
          
        // Built before init because init changes its paint; the shared attrs give it the same font
        // size and typeface as the fill.
        mOutlineTextView = new TextView(context, attrs, defStyle);          
        init(context, attrs, defStyle);  
    }  
  
    private void init(Context context, AttributeSet attrs, int defStyle)   
    {  
    	TypedArray typedArray = null;
    	try {
    		// defStyle goes in the style-resource slot, with 0 as the default style attribute.
    		typedArray = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView, 0, defStyle);
        	// A missing attribute gives a 1 px stroke; a fractional dimension is truncated to
        	// whole pixels.
        	mStrokeWidth = typedArray.getDimensionPixelOffset(R.styleable.StrokeTextView_stroke_width, 1);	
		} finally {
			if(typedArray!=null){
        		typedArray.recycle();
        	}
		}
    	
        TextPaint tp = mOutlineTextView.getPaint();   
        tp.setStrokeWidth(mStrokeWidth);
        tp.setStyle(Paint.Style.STROKE);
        mOutlineTextView.setTextColor(Color.BLACK);   
        // Gravity is copied only once here, so a later setGravity on this view does not reach the
        // outline.
        mOutlineTextView.setGravity(getGravity());   
    }  
  
    protected void onDraw(Canvas canvas)   
    {      
        // The outline must be drawn first so the filled text covers the inner half of the stroke.
        // A fixed-size view is not measured again after setText, so the text is synced here too.
        CharSequence tt = mOutlineTextView.getText();
        if(tt == null || !tt.equals(this.getText()))
        {
            mOutlineTextView.setText(this.getText());
        }
        mOutlineTextView.draw(canvas);     
        super.onDraw(canvas);  
    }  
  
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)   
    {   
        super.onLayout(changed, left, top, right, bottom);    
        // The copy gets the same bounds, so its glyphs land exactly under the filled ones.
        mOutlineTextView.layout(left, top, right, bottom);   
    }  
  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {   
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
          
        CharSequence tt = mOutlineTextView.getText();   
        // Text is synced when it differs, here and in onDraw. The redraw is needed because the
        // outline copy was stale.
        if(tt == null || !tt.equals(this.getText()))   
        {  
            mOutlineTextView.setText(this.getText());     
            postInvalidate();  
        }  
        // Measured after the sync so that its size reflects the current text.
        mOutlineTextView.measure(widthMeasureSpec, heightMeasureSpec);  
    }  
  
    public void setLayoutParams(ViewGroup.LayoutParams lp)   
    {      
        super.setLayoutParams(lp);  
        // The same params object is handed to both views.
        mOutlineTextView.setLayoutParams(lp);  
    }  
}
