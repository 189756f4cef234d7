/*
 * Draws a SpannableString itself in a fixed-size view, breaking lines by character count rather
 * than text measurement, as if every glyph were a square of the text size. The color, size and
 * spacing setters feed a private Paint and field that onDraw reads. setSpannableText must supply
 * the text before the view first draws. With spans present, the first is taken as a
 * RelativeSizeSpan and only its start character is enlarged.
 */
package cn.org.bjca.anysign.android.api.core.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class WrappedTextView extends TextView{
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Object[] spans = spannable.getSpans(0, spannable.length(), Object.class); 

		float startY = 0f, startX = 0f ;

		if(spans.length==0 ) {
			// Example: width 300 and text size 30 give 10 per line, so 25 characters draw as two
			// full lines plus a residue of 5; startY grows before each draw, so the first baseline
			// sits at textSize plus lineSpacing.
			int characters_per_line = (int) ( width / paint.getTextSize() );
			int first_group_count = spannable.length()/ characters_per_line ;
			int residue_characters_count = spannable.length() - first_group_count* characters_per_line ;
			int index=0;
			for(index=0;index<first_group_count;index++) {
				canvas.drawText(spannable,index*characters_per_line, (index+1)*characters_per_line, startX, startY+=(paint.getTextSize()+this.lineSpacing),paint);
			}
			if (residue_characters_count>0) {
				canvas.drawText(spannable,index*characters_per_line, (index)*characters_per_line+residue_characters_count, startX, startY+=(paint.getTextSize()+this.lineSpacing),paint);
			}
		}
		else {
			// 尺寸调整：第一个span处的字符按其比例放大绘制
			RelativeSizeSpan span= (RelativeSizeSpan)spans[0];
			int start = spannable.getSpanStart(span);

			int characters_per_line = (int) ( width / paint.getTextSize() );
			// Character slots the enlarged glyph takes from its line, e.g. size change 2.0 gives
			// 3.
			int breakline_count=(int) (span.getSizeChange()+1.0f);
			int startlineindex = start/characters_per_line;
			int index=0;
			for(index=0;index<startlineindex;index++) {
				canvas.drawText(spannable,index*characters_per_line, (index+1)*characters_per_line, startX, startY+=(paint.getTextSize()+this.lineSpacing),paint);
			}
				
			canvas.drawText(spannable, index*characters_per_line, start, startX, startY+=( paint.getTextSize()+this.lineSpacing ), paint);
			float textSize = paint.getTextSize();
			paint.setTextSize(textSize*span.getSizeChange());
			startX = (start-index*characters_per_line)*textSize;
			canvas.drawText(spannable, start, start+1, startX, startY, paint);
			
			
			paint.setTextSize(textSize);
			// Continuing with size change 2: min(remaining text, 10-3-3) gives 4 characters, 14 to
			// 17, drawn from x 150.
			int remain_characters_count = Math.min(spannable.length()-start-1 , characters_per_line-breakline_count-(start-index*characters_per_line)) ;
			if (remain_characters_count> 0) {
				canvas.drawText(spannable, start+1, (start+1)+remain_characters_count, startX+=span.getSizeChange()*paint.getTextSize(), startY, paint);
			}
			
			int remain_count = spannable.length() - (startlineindex+1)*characters_per_line+breakline_count;
			if (remain_count > 0) {
				// Here 20-3+1 = 18, right after those characters; each later line starts at x 0,
				// with its end clamped to the text length while fetch_index advances inside the
				// call.
				int fetch_index = (startlineindex+1)*characters_per_line-breakline_count+1;
				int last_line =  remain_count / characters_per_line+1;
				for (index=0;index<last_line;index++) 
				{
					canvas.drawText(spannable, fetch_index, fetch_index = fetch_index+characters_per_line>spannable.length()?spannable.length():fetch_index+characters_per_line, 0, startY+=(paint.getTextSize()+this.lineSpacing), paint);
				}
			}
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs and always reports the size given to the constructor.
		setMeasuredDimension(this.width, this.height);
	}

	public WrappedTextView(Context context,int width,int height) {
		super(context);
		this.width = width;
		this.height = height;
		this.paint = new Paint();
		this.paint.setAntiAlias(true);

		this.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
	public void setSpannableText(CharSequence spannable_) {
		// A String is wrapped; any other CharSequence is cast, so it must already be a
		// SpannableString. postInvalidate requests a redraw from any thread.
		if(spannable_ instanceof String )
			this.spannable = new SpannableString(spannable_);
		else
			this.spannable = (SpannableString)spannable_;
		postInvalidate();
	}
	@Override
	public void setTextColor(int color) {
		paint.setColor(color);
	}
	@Override
	public void setLineSpacing(float add, float mult) {
		// Only the additive spacing is kept; mult is ignored.
		this.lineSpacing = add ;
	}
	@Override
	public void setTextSize(float size) {
		paint.setTextSize(size);
	}
	@Override
	public CharSequence getText() {
		return this.spannable;
	}
    private int width;// 超文本框的宽度
    private int height;// 超文本框的高度
    private SpannableString spannable;
	private Paint paint ;
	private float lineSpacing;
	private static final float DEFAULT_OFFSET_X = 0;
	private static final float DEFAULT_OFFSET_Y = 0;
	
}
