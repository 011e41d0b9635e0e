/*
 * Declares the operations the server layer must provide: client and doctor accounts and logins,
 * payments and premium flags, fixed texts, reference lists, chats, opinions, referrals, questions
 * and scores, and contact lists. Results come back as types from the models package, with
 * LoginResult for logins, RegisterResult for account creation and password changes, and ApiResult,
 * booleans or ints for many actions. ServerApiBase is abstract and defines none of these methods,
 * so each concrete subclass must supply them all.
 */
package com.milavia.library.server.api;

import com.milavia.library.datamanagers.CustomParams;
import com.milavia.library.models.ApiResult;
import com.milavia.library.models.ChatQuestion;
import com.milavia.library.models.ChatRequest;
import com.milavia.library.models.ClientDetails;
import com.milavia.library.models.ClientProfile;
import com.milavia.library.models.ColleagueProfileModel;
import com.milavia.library.models.Degree;
import com.milavia.library.models.DocDetails;
import com.milavia.library.models.Doctor;
import com.milavia.library.models.HealthReminder;
import com.milavia.library.models.HighScore;
import com.milavia.library.models.Language;
import com.milavia.library.models.LoginResult;
import com.milavia.library.models.OpenChat;
import com.milavia.library.models.Pharmacy;
import com.milavia.library.models.ProviderProfileModel;
import com.milavia.library.models.Question;
import com.milavia.library.models.Region;
import com.milavia.library.models.RegisterResult;
import com.milavia.library.models.Score;
import com.milavia.library.models.Speciality;

import java.util.ArrayList;
import java.util.Hashtable;

public interface IServerApi {

	String uploadFile(String inServerFileName);
	
	/**
	 * Takes no device id, unlike docLogin; both return a LoginResult.
	 */
	LoginResult clientLogin(String inEmail,String inPass);	
	void setClientPremium(int inClientId,boolean inPremium);	
	/**
	 * Two overloads: one from a name, email and device id, one from a whole ClientProfile; both
	 * answer with a RegisterResult.
	 */
	RegisterResult createUser(String name, String email, String deviceId);
	RegisterResult createUser(ClientProfile inClientProfile);
	/**
	 * Old, new and confirmation passwords are passed separately; docUpdatePassword has the same
	 * shape keyed by docId.
	 */
	RegisterResult clientUpdatePassword(int userId,String deviceId,String email,String oldPassword,String newPassword,String confirmPassword);	
	
	LoginResult docLogin(String inEmail,String inPass,String inDeviceId);
	RegisterResult docUpdatePassword(int docId,String deviceId,String email,String oldPassword,String newPassword,String confirmPassword);
	void setPayment(int inDocId,float inFee);
	void setPaymentSuccess(int inDocId);

	/**
	 * Four parameterless text getters.
	 */
	String getAbout();
	String getDisclaimer();
	String getRules();
	String getRewards();

	ClientProfile getClientProfile(int inClientId);
	ArrayList<Pharmacy> getPharmacies();
	ArrayList<Doctor> getDoctors();
	ArrayList<HighScore> getHighScores();
	/**
	 * Shares RegisterResult with createUser, so registration outcomes on both sides have one type.
	 */
	RegisterResult createDoc(ProviderProfileModel inDoc);
	/**
	 * Same parameter and return type as getDocProfile.
	 */
	ProviderProfileModel clientGetDocProfile(int inDocId);
	boolean isDocOnline(int inDocId);
	ProviderProfileModel getDocProfile(int inDocId);
	/**
	 * Returns a String, while setClientPremium returns nothing.
	 */
	String setDocPremium(int inDocId,boolean inPremium);	
	boolean setDocOnline(int inDocId,boolean inOnline);
	ArrayList<Speciality> getSpecialities();
	ArrayList<Language> getLanguages();
	ArrayList<Region> getRegions();
	ArrayList<Degree> getDegrees();
	
	ArrayList<HealthReminder> getHealthReminders();
	/**
	 * These three calls return tables keyed by Integer: ClientDetails on the doctor side,
	 * DocDetails on the client side.
	 */
	Hashtable<Integer,ClientDetails> getAllClientChatWith(int docId);
	Hashtable<Integer,ClientDetails> getAllDocOpinionWith(int docId);
	Hashtable<Integer,DocDetails> getAlldocChatWith(int clientId);
	ArrayList<ChatQuestion> getAllOpenChatsDoc(int docId);
	
	ApiResult transfer(int chatId);
	ApiResult approve(boolean approved,int quesId, int userId,String deviceId);
	/**
	 * Takes boxed Integer parameters for quesId and maxTransfer, unlike the int ids used
	 * elsewhere.
	 */
	ChatRequest getDoctorToChat(CustomParams searchFilters,Integer quesId,Integer maxTransfer,String exclude);
	
	boolean updateUser(ClientProfile tosave);
	ArrayList<ColleagueProfileModel> getDoctorList(int docID);
	
	/**
	 * insertOrOpenChat2 takes the same parameters but returns an ApiResult instead of an int.
	 */
	int insertOrOpenChat(CustomParams searchFilters,int userId,int docId, String chatText,String sendBy,int inQuesId);
	void getOpenChat();
	
	ApiResult insertOrOpenChat2(CustomParams searchFilters,int userId,int docId, String chatText,String sendBy,int inQuesId);
	
	ApiResult resetPasswordClient(String email);
	
	Hashtable<Integer,ChatQuestion> getChat(int userId);
	Hashtable<Integer,ChatQuestion> getDocChat(int docId);
		
	int insertOrOpenOpinion(int docId, int toDocId,String chatText, int inQuesId); 
	
	Hashtable<Integer,ChatQuestion> getAllOpenChatsWithChatsDoc(int docId);
	boolean closeOpinion(int docId, int quesId);
	
	/**
	 * refer has no confirm step. Reject and accept each have a confirm variant taking the same
	 * quesId, docId and to_docId.
	 */
	void refer(int quesId,int docId);
	void referReject(int quesId,int docId,int to_docId);
	void referRejectConfirm(int quesId,int docId,int to_docId);
	void referAccept(int quesId,int docId, int to_docId);	
	void referAcceptConfirm(int quesId,int docId, int to_docId);
	
	ChatQuestion getChatById(int id);
	Question getQuestion(int userId,int difficulty);
	Score getScore(int inClientId);
	
	void getOpenChats(int inClientId);
	/**
	 * Takes a quesId and a saveChat flag, while closeChat takes a chatId.
	 */
	boolean requestCloseChat(int quesId, boolean saveChat);
	boolean closeChat(int chatId);
	
	/**
	 * Paired with setClientHandle: an int count read and written per docId.
	 */
	int getClientsHandle(int docId);
	void setClientHandle(int docId, int numberOfClients);
	boolean answerChatQuestion(int docId, int quesId,String diagnosis);	
	ApiResult flagChatQuestion(int docId, int quesId);
	
	void answerQuestion(int userId,int quesId,String userAnswer,int played,boolean isCorrect);
	
	/**
	 * Colleague lists are read, and single entries removed or inserted, each change answering with
	 * a boolean.
	 */
	ArrayList<ColleagueProfileModel> getMyColleagues(int docId);
	boolean removeMyColleague(int docId,int colleagueId);
	boolean insertMyColleague(int docId,int colleagueId);
	/**
	 * this will get the list of referral physician per physician
	 * @param docId
	 */
	ArrayList<DocDetails> getMyPhysicians(int userId);	
	/**
	 * Same remove and insert pair for physicians, keyed by userId.
	 */
	boolean removeMyPhysician(int userId, int docId);
	boolean insertMyPhysician(int userId, int docId);
	ArrayList<OpenChat> getMyOpenChats(int userId);
	/**
	 * Returns an int, like insertOrOpenChat and insertOrOpenOpinion.
	 */
	int insertChatDoc(int docId,int quesId ,int toDocId,String chatText);
	
}
