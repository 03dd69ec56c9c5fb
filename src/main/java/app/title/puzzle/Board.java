/*
 * Declares no members; PuzzleBoard is the one shown class implementing it.
 */
package app.title.puzzle;

public interface Board {
	
	
	
}
