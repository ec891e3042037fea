/*
 * Draws one white horizontal line, 10 pixels thick, between two cells in a column. Its length is
 * the board width divided by the column count, and it measures itself that long by 5 tall.
 */
package in.co.beldaren.tictactoe.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * This class represents the horizontal dividing
 * lines that separates the rows of the game board.
 *
 */

public class HorizontalDivider extends View {
	
	private Paint paint = new Paint();
	private int length;
	
	public HorizontalDivider(Context context,int length,int boardSize) {
		super(context);
		paint.setColor(Color.WHITE);
        paint.setStrokeWidth(10);
        // A 900-pixel board with 3 columns gives 300, one cell's width.
        this.length = length / boardSize;
	}
	
	@Override
	 public void onDraw(Canvas canvas) {	
		
	    canvas.drawLine(0, 0, length, 0, paint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(this.length, 5);
     
	}

}
