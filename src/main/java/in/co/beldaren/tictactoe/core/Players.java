package in.co.beldaren.tictactoe.core;

/**
 * The Players class holds the piece value of the
 * human player.
 *
 */

public class Players {
	  /**
	   * Static and shared across the app; it is 0 until set, and it is compared against Board cell
	   * values.
	   */
	  public static int humanPlayer;
}
