package in.co.beldaren.tictactoe.core;

/**
 * The Board class represents the game board.
 * It implements the singleton design pattern.
 * 
 *
 */

public class Board {
	/**
	 * Sole instance of this class.
	 */
    private static Board instance = null;
    
    private int rows = 3;
    private int columns = 3;
    
    /**
     * Stays null until reset(); every method except getInstance needs reset() first. A value of -1
     * marks an empty cell.
     */
    private int[][] cells;
    
    private Board() {}
    
    public static Board getInstance() {
    	if(Board.instance == null) {
    		Board.instance = new Board();
    	}
    	return Board.instance;
    }
    
	/**
	 * Returns -99 for an index out of range, which differs from -1 (empty). A negative index
	 * throws inside the try and also yields -99. The bound uses cells.length for both axes because
	 * the board is square.
	 */
	public int getCell(int row,int column) {
		if(row < cells.length && column < cells.length) {
			try {
				return cells[row][column];
			}catch(Exception e) {
				e.printStackTrace();
				return -99;
			}
		}
		return -99;
	}
	
	/**
	 * reset the cells array and it fills the array with -1
	 */
	public void reset() {
		// Allocates a new array rather than clearing the old one.
		cells = new int[rows][columns];
		
		for(int r = 0 ; r < rows ; r++) {
			for(int c = 0 ; c < columns ; c++) {
				cells[r][c] = -1;
			}
		}
	}
	
	/**
	 * Determines if the board is full (no empty cells left)
	 * @return true if full otherwise false
	 */
	public boolean isFull() {
		boolean full = true;
		
		// The labelled break stops both loops at the first empty cell.
		cellsLoop:
		for(int c=0 ; c < columns; c++) {
			for(int r=0 ; r < rows; r++) {
			  if(cells[r][c] == -1) {
				full = false;
				break cellsLoop;
			  }
			}
		}
		return full;
	}
	
	/**
	 * set the value of the cell(row,column) with the value of
	 * the player.
	 *
	 * @param row current row in the tic tac toe grid
	 * @param column current column in the tic tac toe grid
	 * @param playerPiece piece of the current player
	 */
	public void setCell(int row,int column,int playerPiece) {
		// Unlike getCell, this has no bounds check, so an index outside 0..2 throws.
		cells[row][column] = playerPiece;
	}
	
	/**
	 * Determines if winning line exists.
	 * @param playerPiece piece of the current player
	 * @return true if winning line exists otherwise false
	 */
	public boolean hasLine(int playerPiece) {
		   // Checks all 8 lines: three rows, three columns and two diagonals.
		   boolean winLine = false;
		   
		   //Checking for winning row lines...
		   if(cells[0][0] == playerPiece && cells[0][1] == playerPiece && cells[0][2] == playerPiece)
			   winLine = true;
		   else if(cells[1][0] == playerPiece && cells[1][1] == playerPiece && cells[1][2] == playerPiece)
			   winLine = true;
		   else if(cells[2][0] == playerPiece && cells[2][1] == playerPiece && cells[2][2] == playerPiece)
			   winLine = true;
		   
		   //Checking for winning column lines...
		   else if(cells[0][0] == playerPiece && cells[1][0] == playerPiece && cells[2][0] == playerPiece)
			   winLine = true;
		   else if(cells[0][1] == playerPiece && cells[1][1] == playerPiece && cells[2][1] == playerPiece)
			   winLine = true;
		   else if(cells[0][2] == playerPiece && cells[1][2] == playerPiece && cells[2][2] == playerPiece)
			   winLine = true;
		   
		   //Checking for winning diagonal lines
		   else if(cells[0][0] == playerPiece && cells[1][1] == playerPiece && cells[2][2] == playerPiece)
			   winLine = true;
		   else if(cells[0][2] == playerPiece && cells[1][1] == playerPiece && cells[2][0] == playerPiece)
			   winLine = true;
		   
		   return winLine;
	}
	
	public void releaseInstance() {
	  // The next getInstance returns a new Board whose cells stay null until reset() is called.
	  Board.instance = null;
	  System.gc();
	}

}
