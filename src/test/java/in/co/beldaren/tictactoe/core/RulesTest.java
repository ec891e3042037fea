/*
 * Checks the Board singleton's line, full-board and range rules and which cell MoveSelector picks.
 * Each test begins from fresh instances of both singletons and an emptied board.
 */
package in.co.beldaren.tictactoe.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class RulesTest {

    private Board board;

    @Before
    public void emptyBoard() {
        // Releasing both singletons first keeps marks from one test out of the next.
        Board.getInstance().releaseInstance();
        BoardManager.getInstance().releaseInstance();
        board = Board.getInstance();
        board.reset();
    }

    /**
     * Takes the cells as row and column pairs, so an odd trailing value is never read.
     */
    private void mark(int piece, int... cells) {
        for (int i = 0; i < cells.length; i += 2) {
            board.setCell(cells[i], cells[i + 1], piece);
        }
    }

    @Test
    public void everyRowColumnAndDiagonalIsALine() {
        int[][] lines = {{0, 0, 0, 1, 0, 2}, {1, 0, 1, 1, 1, 2}, {2, 0, 2, 1, 2, 2},
                {0, 0, 1, 0, 2, 0}, {0, 1, 1, 1, 2, 1}, {0, 2, 1, 2, 2, 2},
                {0, 0, 1, 1, 2, 2}, {0, 2, 1, 1, 2, 0}};
        for (int[] line : lines) {
            board.reset();
            // Copying 4 ints keeps the first two cells of the line, so two marks in a row must not
            // yet count.
            mark(1, Arrays.copyOf(line, 4));
            assertFalse(Arrays.toString(line), board.hasLine(1));
            mark(1, line);
            assertTrue(Arrays.toString(line), board.hasLine(1));
            assertFalse(board.hasLine(0));
        }
    }

    @Test
    public void fullOnlyWhenNoCellIsEmpty() {
        // This fills 8 cells and leaves (2,2) empty; once it is filled, no row, column or diagonal
        // is uniform, so the board is full without a line.
        mark(0, 0, 0, 0, 2, 1, 0, 1, 1, 2, 1);
        mark(1, 0, 1, 1, 2, 2, 0);
        assertFalse(board.isFull());
        mark(1, 2, 2);
        assertTrue(board.isFull());
        assertFalse(board.hasLine(0) || board.hasLine(1));
    }

    @Test
    public void cellsOutOfRangeReadAsInvalid() {
        // An empty cell reads -1, while a row or column outside 0 to 2 reads -99.
        assertEquals(-1, board.getCell(2, 2));
        assertEquals(-99, board.getCell(3, 0));
        assertEquals(-99, board.getCell(0, 3));
        assertEquals(-99, board.getCell(-1, 0));
    }

    @Test
    public void computerWinsBeforeItBlocks() {
        mark(1, 0, 0, 0, 1);
        mark(0, 1, 0, 1, 1);
        // Piece 1 holds (0,0) and (0,1), and piece 0 holds (1,0) and (1,1). Piece 1 completes its
        // own row at (0,2) rather than blocking (1,2), and piece 0 likewise takes (1,2).
        assertEquals(Arrays.asList(0, 2), new MoveSelector().findMove(1));
        assertEquals(Arrays.asList(1, 2), new MoveSelector().findMove(0));
    }

    @Test
    public void computerBlocksAColumnAndFindsBothDiagonals() {
        mark(0, 0, 1, 1, 1);
        mark(1, 0, 0);
        // Piece 0 holds column 1 at rows 0 and 1, so piece 1 must block at (2,1).
        assertEquals(Arrays.asList(2, 1), new MoveSelector().findMove(1));
        board.reset();
        mark(1, 0, 0, 2, 2);
        // With (0,0) and (2,2) held, the centre completes the main diagonal.
        assertEquals(Arrays.asList(1, 1), new MoveSelector().findMove(1));
        board.reset();
        mark(0, 2, 0, 1, 1);
        // Piece 0 holds (2,0) and the centre, so (0,2) blocks the anti-diagonal.
        assertEquals(Arrays.asList(0, 2), new MoveSelector().findMove(1));
    }
}
