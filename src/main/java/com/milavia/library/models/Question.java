/*
 * Plain public fields with no logic of their own; IServerApi.getQuestion returns one for a user id
 * and difficulty.
 */
package com.milavia.library.models;

public class Question {

	public int number;public String cdate;public int played;public String description;public int difficulty;public int quesId;
	public String question;
	public String optionsOne;
	public String optionTwo;
	public String correctOption;
}
