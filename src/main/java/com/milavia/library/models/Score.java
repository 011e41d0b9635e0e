/*
 * Holds correct and wrong counts set by the constructor; IServerApi.getScore returns one per
 * client id.
 */
package com.milavia.library.models;

public class Score {
	
	public Score(int inCorrect,int inWrong){
		correct = inCorrect;
		wrong = inWrong;
	}
	public int correct;
	public int wrong;
	
}
