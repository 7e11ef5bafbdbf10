package com.velravia.codebusters;

/**
 * One game of a match as the server lists it. solution is the code to bust ("" until it is set),
 * userTurn the ID of the player whose turn it is, and amountTurns the guesses it took (finished
 * games only).
 */
public class GameObject {
	public String gameID;
	public String solution;
	public String userTurn;
	public String amountTurns;
}
