/*
 * Draws one white vertical line, 10 pixels thick, along its left edge between two board columns.
 * It measures itself 5 pixels wide and length tall, whatever the parent asks.
 */
package in.co.beldaren.tictactoe.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * This class represents the vertical lines that
 * separates the columns of the game board.
 *
 */

public class VerticalDivider extends View {
	
	private Paint paint = new Paint();
	private int length;
	
	public VerticalDivider(Context context,int length) {
		super(context);
		paint.setColor(Color.WHITE);
        paint.setStrokeWidth(10);
        // BoardManager passes the full board height, so the line spans all rows.
        this.length = length;
	}
	
	@Override
	 public void onDraw(Canvas canvas) {	
	    canvas.drawLine(0, 0, 0, length, paint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(5, this.length);

	}

}
