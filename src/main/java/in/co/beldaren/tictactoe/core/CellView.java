/*
 * Draws one grid cell at a fixed size and shows a cross or a circle bitmap according to its
 * colour. The constructor splits the board size among rows and columns, onMeasure reports that
 * size whatever the parent asks, and onDraw picks the image: red gives the cross, green the
 * circle, and any other colour (gray at start, black for empty) leaves the cell blank.
 */
package in.co.beldaren.tictactoe.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import in.co.beldaren.tictactoe.R;

/**
 * This class represents the visual representation
 * of a cell. It performs drawing operations for
 * various moves based on the current player
 * color.
 *
 */

public class CellView extends View {
	
	private int color;
	private int cellId;
	private int availableWidth;
	private int availableHeight;
	private int cellWidth;
	private int cellHeight;
	private int columns;
	private int rows;
	
	public CellView(Context context, int width, int height, int rows, int columns, int id) {
	
		super(context);
		color = Color.GRAY;
		this.cellId = id;
		this.rows = rows;
		this.columns = columns;
		// One pixel per row is taken off the width first: 900 pixels with 3 rows gives (900 - 3) /
		// 3 = 299 per column.
		this.availableWidth = width - rows;
		this.availableHeight = height - columns;
		this.cellWidth = availableWidth / this.columns;
		this.cellHeight = availableHeight / this.rows;
	}

	public void setColor(int color) {
		this.color = color;
		
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		this.setId(cellId);  // row id offset by 100, read back by BoardManager.getCellId
		
		if(this.color == Color.RED) {
			Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cross);
			// Centres the bitmap: a 299-wide cell and a 100-wide image give xPos 149 - 50 = 99.
			int xPos = (cellWidth / 2) - (myBitmap.getWidth() / 2);
			int yPos = (cellHeight / 2) - (myBitmap.getHeight() / 2);
			canvas.drawBitmap(myBitmap, xPos, yPos, null);
		}else if(this.color == Color.GREEN){
			Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle);
		    int xPos = (cellWidth / 2) - (myBitmap.getWidth() / 2);
			int yPos = (cellHeight / 2) - (myBitmap.getHeight() / 2);
			canvas.drawBitmap(myBitmap, xPos, yPos, null);
		}
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(cellWidth, cellHeight);
      
	}

}
