/*
 * A leaderboard row of rank, user and score text.
 */
package com.milavia.library.models;

public class HighScore implements Comparable {

	public int rank;
	public String user;
	public String score;
	
	public HighScore(int inRank, String inUser, String inScore)
	{
		rank = inRank;
		user = inUser;
		score = inScore;
	}
	
	@Override
	public int compareTo(Object arg0) {
		HighScore inScore = (HighScore) arg0;
		return new Integer(inScore.rank).compareTo(new Integer(rank));
	}
	
}
