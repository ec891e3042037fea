package in.co.beldaren.tictactoe.core;

import java.util.ArrayList;

/**
 * This class implements the algorithm to decide
 * computer moves.
 *
 */

public class MoveSelector {
	private Board board = null;
	private BoardManager grid = null;
	/**
	 * Fixed to a 3x3 board; the checks below hard-code indices 0 to 2.
	 */
	private int rows = 3;
	private int columns = 3;
	
	public MoveSelector() {
		board = Board.getInstance();
		grid = BoardManager.getInstance();
	}
	
	/**
	 * Tries in this order: complete the player's own line, block the opponent's line, take a
	 * random empty cell. Returns [row, column], and the list is empty only when no cell is free.
	 */
	public ArrayList<Integer> findMove(int playerPiece) {
		ArrayList<Integer> nextMove;
		
		nextMove = findWinInColumn(playerPiece); // winning move in some column?
		if(nextMove.size() == 0) {
			nextMove = findWinInRow(playerPiece); // winning move in some row?
			if(nextMove.size() == 0) {
				nextMove = findMainDiagonalWin(playerPiece); // winning move along main diagonal?
				if(nextMove.size() == 0) {
					nextMove = findAntiDiagonalWin(playerPiece); // winning move along anti diagonal?
					if(nextMove.size() == 0) {
						// Pieces are 0 and 1; piece 0 faces 1, and any other value faces 0.
						int opponent = 0;
						if(playerPiece == 0)
							opponent = 1;
						
						nextMove = findWinInColumn(opponent); // block opponent's column win
						if(nextMove.size() == 0) {
							nextMove = findWinInRow(opponent);  // block opponent's row win
							if(nextMove.size() == 0) {
								nextMove = findMainDiagonalWin(opponent); // block opponent's main diagonal win
								if(nextMove.size() == 0) {
									nextMove = findAntiDiagonalWin(opponent); // block opponent's anti diagonal win
									if(nextMove.size() == 0) { 
										nextMove = grid.pickRandomEmptyCell(); // choose a empty cell and move.
									}
								}
							}
						}
					}
				}
				
			}
			
		}
		return nextMove;
	}
	
	/**
	 * Returns the first column, left to right, that holds two of playerPiece and one empty (-1)
	 * cell, as [row, column]. Returns an empty list if there is none. A column whose third cell
	 * holds the opponent's piece is skipped.
	 */
	public ArrayList<Integer> findWinInColumn(int playerPiece) {
		 int piecesInColumn;
		 ArrayList<Integer> nextMove = new ArrayList<Integer>();
		 for(int col=0 ; col < columns ; col++) {
			 piecesInColumn = 0;
			 
			if(board.getCell(0, col) == playerPiece) { // for row 1
				piecesInColumn++;
			}
			
			if(board.getCell(1, col) == playerPiece) { // for row 2
				piecesInColumn++;
				
			}
			
			if(board.getCell(2, col) == playerPiece) { // for row 3
				piecesInColumn++;
			}
			
			// Needs exactly two; with three the column is already won and has no empty cell.
			if(piecesInColumn == 2) { // two pieces of the player found in some column
				if(board.getCell(0, col) == -1) {
					nextMove.add(0); // sets the row
					nextMove.add(col); // sets the column
					break;
				}else if(board.getCell(1, col) == -1) {
					nextMove.add(1); // sets the row
					nextMove.add(col); // sets the column
					break;
				}else if(board.getCell(2, col) == -1) {
					nextMove.add(2); // sets the row
					nextMove.add(col); // sets the column
					break;
				}
			}
		 }
		
		return nextMove;
	}
	
	/**
	 * With two of playerPiece on the diagonal, at most one cell can be -1, so the list holds zero
	 * or one pair.
	 */
	public ArrayList<Integer> findMainDiagonalWin(int playerPiece) {
		int piecesInMainDiagonal = 0;
		ArrayList<Integer> nextMove = new ArrayList<Integer>();
		if(board.getCell(0, 0) == playerPiece) {
			piecesInMainDiagonal++;
		}
		if(board.getCell(1, 1) == playerPiece) {
			piecesInMainDiagonal++;
		}
		if(board.getCell(2, 2) == playerPiece) {
			piecesInMainDiagonal++;
		}
		if(piecesInMainDiagonal == 2) {
			if(board.getCell(0, 0) == -1) { // winning move found
				nextMove.add(0);
				nextMove.add(0);
			}
			if(board.getCell(1, 1) == -1) { // winning move found
				nextMove.add(1);
				nextMove.add(1);
			}
			if(board.getCell(2, 2) == -1) { // winning move found
				nextMove.add(2);
				nextMove.add(2);
			}
		}
		return nextMove;
	}
	
	/**
	 * Works like the main diagonal, over (2,0), (1,1) and (0,2), and returns at most one [row,
	 * column] pair.
	 */
	public ArrayList<Integer> findAntiDiagonalWin(int playerPiece) {
		int piecesInAntiDiagonal = 0;
		ArrayList<Integer> nextMove = new ArrayList<Integer>();
		
		if(board.getCell(2, 0) == playerPiece) { // check for the bottom of anti diagonal
			piecesInAntiDiagonal++;
		}
		if(board.getCell(1, 1) == playerPiece) { // check for the center
			piecesInAntiDiagonal++;
		}
		if(board.getCell(0, 2) == playerPiece) { // check for the top of anti diagonal
			piecesInAntiDiagonal++;
		}
		
		if(piecesInAntiDiagonal == 2) {
			if(board.getCell(2, 0) == -1) {
				nextMove.add(2);
				nextMove.add(0);
			}
			if(board.getCell(1, 1) == -1) {
				nextMove.add(1);
				nextMove.add(1);
			}
			if(board.getCell(0, 2) == -1) {
				nextMove.add(0);
				nextMove.add(2);
			}
		}
		
		return nextMove;
	}
	
	/**
	 * Mirrors findWinInColumn, scanning rows top to bottom.
	 */
	public ArrayList<Integer> findWinInRow(int playerPiece) {
		int piecesInRow;
		ArrayList<Integer> nextMove = new ArrayList<Integer>();
		 for(int r=0 ; r < rows ; r++) {
			 piecesInRow = 0;
			 
			if(board.getCell(r, 0) == playerPiece) { // for column 1
				piecesInRow++;
			}
			
			if(board.getCell(r, 1) == playerPiece) { // for column 2
				piecesInRow++;
				
			}
			
			if(board.getCell(r, 2) == playerPiece) { // for column 3
				piecesInRow++;
			}
			
			if(piecesInRow == 2) { // two pieces of the player found in some row
				if(board.getCell(r, 0) == -1) {
					nextMove.add(r); // sets the row
					nextMove.add(0); // sets the column
					break;
				}else if(board.getCell(r, 1) == -1) {
					nextMove.add(r); // sets the row
					nextMove.add(1); // sets the column
					break;
				}else if(board.getCell(r, 2) == -1) {
					nextMove.add(r); // sets the row
					nextMove.add(2); // sets the column
					break;
				}
			}
		 }
		 return nextMove;
	}

}
