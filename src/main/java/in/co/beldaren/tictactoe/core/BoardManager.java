/*
 * Builds the 3x3 tic tac toe grid out of views and keeps it in step with the Board model.
 * buildBoard lays three vertical column layouts side by side, gives each column its index as view
 * id and each CellView its row index plus 100, and records every cell both in one flat list and
 * per column. updateCells recolours each cell from Board values and turns its click listener on or
 * off. pickRandomEmptyCell maps a cell view back to (row, column) through those ids. The board
 * field is set only by createHorizontalLayout, so that must run before either method.
 */
package in.co.beldaren.tictactoe.core;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Random;

/**
 * this class represents the game board view. It creates
 * CellView to represents its tic tac toe grid.
 *
 */

public class BoardManager {
	/**
	 * Single shared instance; releaseInstance drops it, so the next getInstance starts with empty
	 * view lists.
	 */
	private static BoardManager instance = null;
	private Board board = null;
	private int rows = 3;
	private int columns = 3;
	/**
	 * All cells in build order: column 0 rows 0-2, then column 1, then column 2, so index 4 is row
	 * 1 of column 1.
	 */
	private ArrayList<View> cellViews = new ArrayList<View>();
	/**
	 * One list of cells per column, read by updateCells as [column][row].
	 */
	private ArrayList<ArrayList<View>> columnViews = new ArrayList<ArrayList<View>>();
	
	private BoardManager() {}
	
	public static BoardManager getInstance() {
		if(BoardManager.instance == null)
            BoardManager.instance = new BoardManager();
		return BoardManager.instance;
	}
	
	public LinearLayout createHorizontalLayout(Context context) {
		board = Board.getInstance();
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		return row;
	}
	
	/**
	 *pick a random empty cell in the grid.
	 *
	 * @return a ArrayList with two values : first will represent
	 * row number and second one refers to column ID
	 */
	public ArrayList<Integer> pickRandomEmptyCell() {
		int currentRow;
		int currentColumn;
		boolean validEmptyCellFound = false;
		ArrayList<Integer> nextMove = new ArrayList<Integer>();
		
		// Up to ten random tries, each drawing an index 0-8 into cellViews and reading the
		// position back from the view ids. The row id is set in CellView.onDraw, so the cells must
		// have been drawn once.
		for(int counter=0 ; counter < 10 ; counter++) {
		  int randomCellNumber = new Random().nextInt(9);
		  CellView cell = (CellView) cellViews.get(randomCellNumber);
		  LinearLayout parent = (LinearLayout) cell.getParent();
		  currentColumn = parent.getId();
		  currentRow = getCellId(cell);
		  // -1 marks an empty cell, as filled in by Board.reset.
		  if(board.getCell(currentRow, currentColumn) == -1) {
			     nextMove.add(currentRow);
			     nextMove.add(currentColumn);
			     validEmptyCellFound = true;
				  break;
		  }
		}
		
		if (validEmptyCellFound) {
			return nextMove;
		}
		
		// no random hit: take the first empty cell, column by column
	    for(int c=0 ; c < columns ; c++) {
		  for(int r=0 ; r < rows ; r++) {
			if(board.getCell(r, c) == -1) {
				nextMove.add(r);
				nextMove.add(c);
				return nextMove;
			  }
		  }
	    }
	
	    // Reached only when no cell holds -1, so a full board gives an empty list.
	    return nextMove;
	}
	
	public View buildBoard(int width,int height,Context context,View.OnClickListener clickListener) {
		int col_id = 0;
		View cell = null;
		LinearLayout column = null;
		View horizontalLine = null;
		View verticalLine = null;
		ArrayList<View> cellArray = null;
	
		LinearLayout.LayoutParams columnParam = null;
		
		LinearLayout.LayoutParams divParam = null;
		LinearLayout layout = new LinearLayout(context);
		
		LinearLayout div = null;
		
		for(col_id=0 ; col_id < columns ; col_id++) {
			columnParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
			
			column = new LinearLayout(context);
			column.setOrientation(LinearLayout.VERTICAL);
			column.setId(col_id); // column ID
			column.setLayoutParams(columnParam);
			
			divParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
			div = new LinearLayout(context);
			div.setOrientation(LinearLayout.VERTICAL);
			div.setLayoutParams(divParam);
			
			cellArray = new ArrayList<View>();
			columnViews.add(cellArray);
			
			for(int row_id=0 ; row_id < rows ; row_id++) {
				// The 100 offset is undone by getCellId; row 2 gets id 102.
				cell = new CellView(context,width,height,rows,columns,(row_id + 100)); // row ID
				cell.setOnClickListener(clickListener);
				cellArray.add(cell);
				cellViews.add(cell);
				
				column.addView(cell);
				// A divider is made for every row but added only after rows 0 and 1, giving two
				// lines per column.
				horizontalLine = new HorizontalDivider(context,width,columns);
				
			     if(row_id < rows - 1 )
				    column.addView(horizontalLine);
			  }
			layout.addView(column,columnParam);
			verticalLine = new VerticalDivider(context,height);
			
			div.addView(verticalLine);
			
			// Added only after columns 0 and 1, so three columns get two vertical dividers.
			if(col_id < columns - 1) {
			    layout.addView(div);
			}
		}
		return layout;
	}

	public void updateCells(View.OnClickListener clickListener,int firstMove) {
		ArrayList<View> column;
		CellView currentCell;
		int parsedCellValue = 0;
		
		for(int col=0 ; col < columns ; col++) {
			column = columnViews.get(col);
			
			for(int row=0 ; row < rows ; row++) {
				currentCell = (CellView) column.get(row);
				parsedCellValue = board.getCell(row, col);
				// Human pieces turn red, which CellView draws as a cross; value 1 turns green and
				// draws a circle. Both lose their listener, so a taken cell can't be clicked
				// again.
				if(parsedCellValue == Players.humanPlayer) {
					currentCell.setColor(Color.RED);
			    	currentCell.setOnClickListener(null);
			    	currentCell.invalidate();
			  	 }else if(parsedCellValue == 1) {
						currentCell.setColor(Color.GREEN);
						currentCell.setOnClickListener(null);
						currentCell.invalidate();
			  	 }else {
						currentCell.setColor(Color.BLACK);
						// Empty cells get the listener back except when firstMove is 2.
						if(firstMove != 2) {
							currentCell.setOnClickListener(clickListener);
						}else {
						   currentCell.setOnClickListener(null);
						}
						currentCell.invalidate();
			  	 }
			}
		 }
	}
	
	public int getCellId(View cell) {
		int id = cell.getId();
		// Reverses the offset from buildBoard: id 101 gives row 1.
		return (id - 100);
	}
	
	public void releaseInstance() {
		BoardManager.instance = null;
		System.gc();
	}
	
}
