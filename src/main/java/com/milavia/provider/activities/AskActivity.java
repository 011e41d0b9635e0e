/*
 * Runs a provider's chat screen: it shows the questions held by the shared chat data manager, the
 * one selected as current, and its messages, and lets the provider send text, canned responses and
 * pictures. The manager's current question is the shared state: nearly every handler reads it
 * again at click time, and the header, note and answered-button label are redrawn from its status
 * in setCurrentQuestion. The activity registers with the manager as an update listener in onCreate
 * and unregisters in onDestroy, and onUpdated and onUpdateQuestion bring the picker, badge and
 * header back in line with the manager. The toolbar menu and the answered button drive opinions,
 * referrals, transfers, flagging and closing, and a single colleague dialog is reused for both
 * opinion and referral requests. Pictures come back through onActivityResult, are uploaded, and
 * are sent as ordinary chat text.
 */
package com.milavia.provider.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.library.activities.StandardActivity;
import com.milavia.library.models.ApiResult;
import com.milavia.library.models.CannedResponse;
import com.milavia.library.models.ChatQuestion;
import com.milavia.library.models.ColleagueProfileModel;
import com.milavia.library.models.LoginResult;
import com.milavia.library.services.EventsConstants;
import com.milavia.library.services.Services;
import com.milavia.library.tasks.TaskCompleteListener;
import com.milavia.library.uiutilities.DialogUtilities;
import com.milavia.library.util.CalendarUtility;
import com.milavia.library.util.MediaFilePaths;
import com.milavia.provider.R;
import com.milavia.provider.adapters.ColleagueListAdapter;
import com.milavia.provider.adapters.ProviderChatListAdapter;
import com.milavia.provider.adapters.ProviderChatPickerListAdapter;
import com.milavia.provider.datamanagers.ProviderChatDataManager;
import com.milavia.provider.datamanagers.ProviderProfileDataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Registers itself with the chat manager as update listener in onCreate and removes itself in
 * onDestroy; the manager's callbacks land in onUpdated, onUpdateQuestion and onClientRequestClose.
 */
public class AskActivity extends StandardActivity implements
		ProviderChatDataManager.IChatDataUpdateListener {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: 1 for the
	 * camera and 2 for the gallery picker.
	 */
	public static final int TAKE_PICTURE_ACTIVITY = 1;
	public static final int PICK_PICTURE_ACTIVITY = 2;
	public static final int COLLEAGUE_PICKER_REQUEST = 3;
	/**
	 * Key under which the colleague dialog is handed to addDialog, and later passed to showDialog
	 * and dismissDialog.
	 */
	public static final int COLLEAGUE_DIALOG_IND = 5;
	ProviderProfileDataManager _profileManager;
	ProviderChatDataManager _chatManager;
	/**
	 * Adapter for the conversation picker; it is filled from the manager's question list in
	 * onCreate and in each onUpdateQuestion, and refreshed at the end of setCurrentQuestion.
	 */
	ProviderChatPickerListAdapter _numChatsAdapter = new ProviderChatPickerListAdapter();
	LinearLayout _chatsLayout;
	RelativeLayout _badgeLayout;
	TextView _chatText;
	TextView _badgeCount;
	TextView _currUserText;
	TextView _currDateText;
	TextView _currNoteText;
	ListView _chatList;
	ProviderChatListAdapter _chatAdapter;
	ImageView _takePic;
	ImageView _toolbarQuestion;
	TextView _chatEdit;
	Button _sendBtn;
	Button _answeredBtn;
	Button _closeBtn;
	/**
	 * Clickable layout whose handler, set in onCreate, opens a modal text dialog or a status
	 * message, so the chat text is edited through a dialog.
	 */
	RelativeLayout _focusHack;
	/**
	 * Localized word shown after the question count; for example, 4 questions give "(4) " followed
	 * by this text.
	 */
	String _chatStr;
	/**
	 * Id of the right toolbar item that opens the options menu through _onMenu.
	 */
	public final static Integer MenuButtonId = 1;
	/**
	 * Set on the first onResume, so loadChats runs once per activity instance.
	 */
	Boolean _loaded = false;
	String _colleaguesDialogMessage = "";
	/**
	 * One dialog serves both opinion and referral requests; its title and its list's click
	 * listener are swapped before each showing, and it is built once in onCreate.
	 */
	Dialog _colleaguesDialog;
	ListView _colleagueList;
	ColleagueListAdapter _colleagueAdapter;

	@Override
	protected boolean showAd() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(getString(R.string.title_provider_chats));
		this.setStandardActivityContent(R.layout.activity_layout);
		this._answeredBtn = (Button) this
				.findViewById(R.id.activity_layout_answered);
		this._closeBtn = (Button) this.findViewById(R.id.activity_layout_close);
		// The answered button runs _onCloseChat, whose action depends on the current question's
		// status; setCurrentQuestion sets the button's label to match that status.
		this._answeredBtn.setOnClickListener(this._onCloseChat);
		this._chatsLayout = (LinearLayout) this
				.findViewById(R.id.activity_layout_chats);
		// Tapping the chats area opens the conversation picker built in _onChooseChat.
		this._chatsLayout.setOnClickListener(this._onChooseChat);
		this._badgeLayout = (RelativeLayout) this
				.findViewById(R.id.activity_layout_chats_badge_layout);
		this._chatText = (TextView) this
				.findViewById(R.id.activity_layout_chats_text);
		this._badgeCount = (TextView) this
				.findViewById(R.id.activity_layout_chats_badge_count);
		this._currUserText = (TextView) this
				.findViewById(R.id.activity_layout_user);
		this._currDateText = (TextView) this
				.findViewById(R.id.activity_layout_date);
		this._currNoteText = (TextView) this
				.findViewById(R.id.activity_layout_note);
		this._chatList = (ListView) this
				.findViewById(R.id.activity_layout_listview);
		this._chatAdapter = new ProviderChatListAdapter();
		this._chatList.setAdapter(this._chatAdapter);
		this._sendBtn = (Button) this.findViewById(R.id.activity_layout_send);
		this._sendBtn.setOnClickListener(this._onSendChat);
		this._takePic = (ImageView) this
				.findViewById(R.id.activity_layout_bottom_camera_img);
		this._takePic.setOnClickListener(this._onTakePicClick);
		this._toolbarQuestion = (ImageView) this
				.findViewById(R.id.activity_layout_bottom_img);
		this._focusHack = (RelativeLayout) this
				.findViewById(R.id.activity_layout_focus_hack);
		this._chatEdit = (TextView) this
				.findViewById(R.id.activity_layout_chat_text);
		// Modal text input instead of the on screen keyboard
		this._focusHack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The branch taken depends on the current question's status at click time; only
				// the final branch lets the provider edit and send text.
				final ChatQuestion question = _chatManager.getCurrQuestion();
				if (question == null) {
					// message
					String msg = AskActivity.this
							.getString(R.string.provider_no_chat_selected);
					DialogUtilities.showTextDialog(
							AskActivity.this.tryParentContext(), msg, "");
				} else if (question.quesStatus == ChatQuestion.ChatQuestionStatusClientClosed) {
					// message
					String msg = AskActivity.this
							.getString(R.string.client_request_closed_provider_blurb);
					DialogUtilities.showTextDialog(
							AskActivity.this.tryParentContext(), msg, "");

				} else if (question.quesStatus == ChatQuestion.ChatQuestionStatusReferRejected) {
					// A rejected referral only needs to be acknowledged; OK calls
					// referRejectConfirm with the question's ids, and its completion callback
					// takes no action.
					DialogUtilities.showConfirmTextDialog(AskActivity.this,
							AskActivity.this
									.getString(R.string.referral_rejected),
							AskActivity.this.getString(R.string.referral),
							AskActivity.this.getString(R.string.ok), "",
							new DialogUtilities.IDialogConfirmListener() {

								public void onResult(boolean confirmed) {
									if (confirmed) {
										_chatManager.referRejectConfirm(
												question.quesId,
												question.referralId,
												question.docId,
												new TaskCompleteListener() {
													public void onComplete(
															Object data) {

													}
												});
									}
								}
							});
				} else if (question.quesStatus == ChatQuestion.ChatQuestionStatusReferAccepted) {
					// The prompt appears only when referralId equals this provider's doc id; for
					// anyone else a click on an accepted referral does nothing.
					if (question.referralId == _profileManager.getDocId()) {
						DialogUtilities.showConfirmTextDialog(AskActivity.this,
								AskActivity.this
										.getString(R.string.referring_accept_blub),
								AskActivity.this.getString(R.string.referral),
								AskActivity.this.getString(R.string.ok), "",
								new DialogUtilities.IDialogConfirmListener() {

									public void onResult(boolean confirmed) {
										if (confirmed) {
											_chatManager.referAcceptConfirm(
													question.quesId,
													question.referralId,
													question.docId,
													new TaskCompleteListener() {
														public void onComplete(
																Object data) {

														}
													});
										}
									}
								});
					}
				} else if (question.quesStatus == ChatQuestion.ChatQuestionStatusRefer) {
					// This provider is the referral's target, so Accept runs doAccept and Reject
					// calls referReject; any other provider only sees an awaiting-response note.
					if (question.referralId == _profileManager.getDocId()) {
						DialogUtilities.showConfirmTextDialog(AskActivity.this,
								AskActivity.this
										.getString(R.string.referring_blub),
								AskActivity.this.getString(R.string.referral),
								AskActivity.this.getString(R.string.accept),
								AskActivity.this.getString(R.string.reject),
								new DialogUtilities.IDialogConfirmListener() {

									public void onResult(boolean confirmed) {
										if (confirmed) {
											doAccept(question);

										} else {
											_chatManager.referReject(
													question.quesId,
													question.referralId,
													question.docId,
													new TaskCompleteListener() {
														public void onComplete(
																Object data) {

														}
													});
										}
									}

								});
					} else {
						DialogUtilities.showConfirmTextDialog(AskActivity.this,
								AskActivity.this
										.getString(R.string.awaiting_response),
								AskActivity.this.getString(R.string.referral),
								AskActivity.this.getString(R.string.ok), "",
								new DialogUtilities.IDialogConfirmListener() {

									public void onResult(boolean confirmed) {
										// nothing

									}
								});
					}
				} else {
					// Any other status opens a text input seeded with the field's current text.
					String val = _chatEdit.getText().toString();
					DialogUtilities.showTextInputDialog(
							AskActivity.this,
							val,
							"",
							"",
							AskActivity.this.getString(R.string.ok),
							AskActivity.this.getString(R.string.send),
							"Cancel",
							0,
							new DialogUtilities.IDialogSingleTextListener() {

								public void onResult(String val, int which) {
									_chatEdit.setText(val);
									// Every result writes val back into the field; only
									// BUTTON_NEUTRAL also sends it, by running the send button's
									// own listener, so both paths go through doSendChat.
									if (which == AlertDialog.BUTTON_NEUTRAL)
									{
										_onSendChat.onClick(_sendBtn);
									}

								}
							});
				}
			}
		});
		// Data managers are fetched by name from the shared Services registry and cast to their
		// provider types.
		Services services = Services.getInstance();
		this._profileManager = (ProviderProfileDataManager) services
				.getDataManager("ProviderProfileDataManager");
		this._chatManager = (ProviderChatDataManager) services
				.getDataManager("ProviderChatDataManager");
		this._chatStr = this.getResources().getString(R.string.chats);
		// The chat manager is initialized with this provider's doc id before its question list is
		// read on the next line.
		this._chatManager.initialize(this._profileManager.getDocId());
		ArrayList<ChatQuestion> chats = this._chatManager.getAllQuestions();
		// A null list leaves the chat label as laid out; otherwise the label shows the count, for
		// example three questions give "(3) " plus _chatStr.
		if (chats != null) {
			this._numChatsAdapter.setQuestions(chats);
			int count = chats.size();
			this._chatText.setText("(" + String.valueOf(count) + ") "
					+ this._chatStr);
		}
		// Registered here and removed in onDestroy, so manager updates reach this instance for as
		// long as it exists.
		this._chatManager.addUpdateListener(this);
		this.updateBadge();
		this.addToolBarItemRight(MenuButtonId, getString(R.string.menu),
				this._onMenu);
		// The colleague dialog starts in opinion mode; the menu switches its title and click
		// listener to referral when needed.
		this._colleaguesDialog = new Dialog(this);
		this._colleaguesDialog.setContentView(R.layout.colleagues_picker_layout);
		this._colleaguesDialog.setTitle(R.string.opinion);
		this._colleagueList = (ListView) this._colleaguesDialog
				.findViewById(R.id.colleagues_picker_layout_list);
		this._colleagueAdapter = new ColleagueListAdapter(false);
		this._colleagueList.setAdapter(this._colleagueAdapter);
		this._colleagueList.setOnItemClickListener(this._itemOpinionClicked);
		this.addDialog(COLLEAGUE_DIALOG_IND, this._colleaguesDialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!this._loaded) {
			this._loaded = true;
			this.loadChats();
		}
		// On every resume the current question, if any, is marked as viewed and the new-item badge
		// is recounted; setCurrentQuestion skips this while the activity is not active.
		ChatQuestion question = this._chatManager.getCurrQuestion();
		if (question != null) {
			this._chatManager.setViewed(question);
			this.updateBadge();
		}
	}

	private void loadChats() {
	}

	/**
	 * The camera's thumbnail is written to a JPEG file, or the gallery's file is used as it is;
	 * the picture is uploaded and its link sent as a message, which the list shows as an image.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled results are ignored.
		if (resultCode == RESULT_OK) {
			String url = null;
			if (requestCode == TAKE_PICTURE_ACTIVITY) {
				try {
					// Without an output file, the camera returns only a small bitmap under the
					// "data" extra; it is saved at JPEG quality 100 to a media file named by the
					// current time.
					Bitmap thumbnail = (Bitmap) intent.getExtras().get("data");
					String currTime = CalendarUtility._yyyymmddhhmmss_fullDash.get().format(new Date());
					File photo = MediaFilePaths.getMediaFile(currTime + ".jpg");
					FileOutputStream fos = new FileOutputStream(photo.getPath());
					thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
					url = photo.getAbsolutePath();
				} catch (Exception e) {
				}
			} else if (requestCode == PICK_PICTURE_ACTIVITY) {
				// A picker whose content has no file path, or no row, sends nothing.
				url = MediaFilePaths.getPickedFilePath(this, intent.getData());
			}
			// uploadImage gets the local path, and the string it returns is sent as chat text; a
			// null or empty result sends nothing in doSendChat.
			if (url != null)
				this.doSendChat(this._chatManager.uploadImage(url));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with addUpdateListener in onCreate, so the manager holds no reference to this
		// activity after it is destroyed.
		this._chatManager.removeUpdateListener(this);
	}

	@Override
	public void onSoftKeyboardShown(boolean isShowing) {
		// App-wide events hide the main tab bar while the keyboard is up and show it again when
		// the keyboard goes away.
		if (isShowing) {
			Services.getInstance().notifyEvent(EventsConstants.EventHideMainTab);
		} else {
			Services.getInstance().notifyEvent(EventsConstants.EventShowMainTab);

		}

	}

	@Override
	public void onClientRequestClose(ChatQuestion question) {
	}

	/**
	 * Opinion questions go through insertOpinion with this provider's doc id, the question's Id
	 * and its quesId; all others go through insertChatDoc. Neither completion callback does
	 * anything, so a failed send is not reported here.
	 */
	public void doSendChat(String chatText) {

		ChatQuestion question = this._chatManager.getCurrQuestion();
		// With no braces, only the send depends on this check. Null or empty text, or no current
		// question, sends nothing, but the field is still cleared and the keyboard hidden.
		if (chatText != null && !chatText.equals("") && question != null)
			if (question.type == ChatQuestion.ChatQuestionTypeOpinion) {
				this._chatManager.insertOpinion(this._profileManager.getDocId(), question.Id, chatText, question.quesId,
						new TaskCompleteListener() {

							public void onComplete(Object data) {

							}
						});
			} else {
				this._chatManager.insertChatDoc(question.Id, question.quesId, chatText, new TaskCompleteListener() {

					public void onComplete(Object data) {

					}
				});
			}
		this._chatEdit.setText("");
		this._chatEdit.clearFocus();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_chatEdit.getWindowToken(), 0);
	}

	/**
	 * Redraws the header and the answered button label from the question's status, and passes the
	 * question to the chat list adapter; null clears the user, date and note text.
	 */
	public void setCurrentQuestion(ChatQuestion question) {
		if (question == null) {
			this._currUserText.setText("");
			this._currDateText.setText("");
			this._currNoteText.setText("");
			this._answeredBtn.setText(R.string.prov_close_question);
		} else {
			this._currUserText.setText(question.name);
			this._currDateText.setText(question.startChat);
			this._currNoteText.setText("");
			// Default label and empty note, replaced below for new, referral and client-closed
			// statuses.
			this._answeredBtn.setText(R.string.prov_close_question);
			// New questions get a grab label; _onCloseChat then sends the accepted message for
			// this status.
			if (question.quesStatus == ChatQuestion.ChatQuestionStatusNew) {
				this._currNoteText.setText("(" + this.getString(R.string.provider_new_chat) + ")");
				this._answeredBtn.setText(R.string.grap_question);
			} else if (question.quesStatus == ChatQuestion.ChatQuestionStatusReferRejected) {
				this._currNoteText.setText("(" + this.getString(R.string.referral_rejected) + ")");
				this._answeredBtn.setText(R.string.referral_rejected);

			} else if (question.quesStatus == ChatQuestion.ChatQuestionStatusReferAccepted) {
				// For accepted referrals only the referral target gets the accepted note and
				// label; any other provider keeps the close label and an empty note.
				if (question.referralId == this._profileManager.getDocId()) {
					this._currNoteText.setText("(" + this.getString(R.string.accepted) + ")");
					this._answeredBtn.setText(R.string.accepted);
				}

			} else if (question.quesStatus == ChatQuestion.ChatQuestionStatusRefer) {
				// For a pending referral, the target sees accept/reject and anyone else sees
				// awaiting response, matching the dialogs _onCloseChat opens.
				if (question.referralId == this._profileManager.getDocId()) {
					this._currNoteText.setText("(" + this.getString(R.string.referred) + ")");
					this._answeredBtn.setText(R.string.accept_reject);

				} else {
					this._currNoteText.setText("(" + this.getString(R.string.awaiting_response) + ")");
					this._answeredBtn.setText(R.string.awaiting_response);
				}

			} else if (question.quesStatus == ChatQuestion.ChatQuestionStatusClientClosed) {
				// Client-closed questions get a note, but the button keeps the close label.
				this._currNoteText.setText("(" + this.getString(R.string.client_request_close) + ")");

			} else {
				this._answeredBtn.setText(R.string.prov_close_question);
			}
			this._chatAdapter.setQuestion(question);
			// Viewing is recorded only while the activity is active; an update that arrives while
			// the screen is inactive leaves the question unviewed until onResume.
			if (this.isActive())
				this._chatManager.setViewed(question);
		}
		// These run for null too, so the badge and the picker rows stay current after a clear.
		this.updateBadge();
		this._numChatsAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the manager's count of new items and broadcasts the same count as an Integer with
	 * EventsActivityBadgeUpdate for any listener of that event.
	 */
	private void updateBadge() {
		int total = this._chatManager.getTotalNew();
		this._badgeCount.setText(String.valueOf(total));

		Services.getInstance().notifyEvent(EventsConstants.EventsActivityBadgeUpdate, Integer.valueOf(total));
	}

	/**
	 * Manager callback: redraws the message list and then reapplies the current question, which
	 * refreshes the header and the badge.
	 */
	public void onUpdated() {
		this._chatAdapter.notifyDataSetChanged();
		this.updateBadge();
		this.setCurrentQuestion(this._chatManager.getCurrQuestion());
	}

	public void onProviderClosedChat() {
		// Shows the closed-chat message under its title.
		DialogUtilities.showTextDialog(this.tryParentContext(), this.getString(R.string.close_chat_message),
				this.getString(R.string.close_chat_title));
	}

	@Override
	public void onUpdateQuestion(ArrayList<ChatQuestion> chats) {
		// Replaces the picker's questions and the count label, then checks the current selection
		// against the new list.
		this._numChatsAdapter.setQuestions(chats);
		int count = chats.size();
		this._chatText.setText("(" + String.valueOf(count) + ") " + this._chatStr);
		this.updateBadge();

		ChatQuestion currQues = this._chatManager.getCurrQuestion();
		if (currQues == null) {
			// With no current question the manager's selection is still set to null explicitly,
			// and the user and date text are cleared.
			this._chatManager.setQuestion(null);
			this._currUserText.setText("");
			this._currDateText.setText("");
		} else {
			// The current question is looked up again by quesId to check whether it is still in
			// the refreshed list. If it is gone, the manager's selection and the header are
			// cleared.
			ChatQuestion newQues = this._chatManager.getQuestion(currQues.quesId);
			// For example, a question closed elsewhere drops out of the list, getQuestion returns
			// null, and the selection and header clear; setCurrentQuestion(null) below then resets
			// the note and label as well.
			if (newQues == null) {
				this._chatManager.setQuestion(null);
				this._currUserText.setText("");
				this._currDateText.setText("");
				currQues = null;
			}
		}
		this.setCurrentQuestion(currQues);
	}

	/**
	 * Offers two choices: index 0 launches the camera and index 1 the gallery picker, and the
	 * result arrives in onActivityResult under the matching request code.
	 */
	View.OnClickListener _onTakePicClick = new View.OnClickListener() {

		public void onClick(View view) {
			String takePicture = getResources().getString(R.string.take_picture);
			String choosePicture = getResources().getString(R.string.choose_picture);
			CharSequence[] items = { takePicture, choosePicture };
			DialogUtilities.showTextListSingleDialog(getParent(), items, -1, "",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(cameraIntent, TAKE_PICTURE_ACTIVITY);
							} else if (which == 1) {
								Intent intent = new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(intent, PICK_PICTURE_ACTIVITY);
							}
							// Dismissed after any choice, including an index outside 0 and 1.
							dialog.dismiss();
						}
					});
		}
	};

	/**
	 * Sends a request-opinion message to the tapped colleague, passing -1 where doSendChat passes
	 * the question's quesId. The dialog closes as soon as the request starts, without waiting for
	 * it to complete.
	 */
	AdapterView.OnItemClickListener _itemOpinionClicked = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ColleagueProfileModel colleague = (ColleagueProfileModel) _colleagueAdapter.getItem(position);
			_chatManager.insertOpinion(_profileManager.getDocId(), colleague.docId,
					AskActivity.this.getString(R.string.request_opinion_blurb), -1, new TaskCompleteListener() {
						public void onComplete(Object data) {
							// not used
						}
					});
			AskActivity.this.dismissDialog(COLLEAGUE_DIALOG_IND);
		}
	};

	/**
	 * Refers the current question to the tapped colleague. On completion it shows a note and, if a
	 * question is still current, sets its status to referred and its referralId to the colleague
	 * locally, so the header shows awaiting response before any refresh from the manager.
	 */
	AdapterView.OnItemClickListener _itemReferClicked = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final ColleagueProfileModel colleague = (ColleagueProfileModel) _colleagueAdapter.getItem(position);
			ChatQuestion question = _chatManager.getCurrQuestion();
			_chatManager.refer(question.quesId, colleague.docId, new TaskCompleteListener() {
				public void onComplete(Object data) {
					DialogUtilities.showTextDialog(AskActivity.this, AskActivity.this.getString(R.string.refering_to), "");
					ChatQuestion newQuestion = _chatManager.getCurrQuestion();
					if (newQuestion != null) {
						newQuestion.quesStatus = ChatQuestion.ChatQuestionStatusRefer;
						newQuestion.referralId = colleague.docId;
						AskActivity.this.setCurrentQuestion(newQuestion);
					}

				}
			});
			AskActivity.this.dismissDialog(COLLEAGUE_DIALOG_IND);
		}
	};

	View.OnClickListener _onMenu = new View.OnClickListener() {

		public void onClick(View view) {
			final LoginResult loginResult = _profileManager.getLoginResult();
			// Any login status other than 3 only shows the login result's message, and no menu
			// opens.
			if (loginResult.status != 3) {
				DialogUtilities.showTextDialog(AskActivity.this.tryParentContext(), loginResult.message, "");
			} else {
				final String canned = getString(R.string.canned);
				final String opinion = getString(R.string.opinion);
				final String transfer = getString(R.string.transfer);
				final String referral = getString(R.string.referral);
				final String flag = getString(R.string.flag_conversation);
				CharSequence[] tmpItems = null;
				final ChatQuestion question = _chatManager.getCurrQuestion();
				// With no question, or a client-closed one, only opinion is offered; opinion
				// questions add canned; all other questions get all five choices.
				if (question == null || question.quesStatus == ChatQuestion.ChatQuestionStatusClientClosed) {
					tmpItems = new CharSequence[] { opinion };
				} else {
					if (question.type == ChatQuestion.ChatQuestionTypeOpinion)
						tmpItems = new CharSequence[] { canned, opinion };
					else
						tmpItems = new CharSequence[] { canned, opinion, transfer, referral, flag };
				}
				final CharSequence[] items = tmpItems;
				DialogUtilities.showTextListSingleDialog(getParent(), items, -1, getString(R.string.options),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Choices are matched by their text rather than by index, because
								// the list's length and order depend on the branch above.
								if (items[which].equals(canned)) {
									showCannedPicker();
								} else if (items[which].equals(opinion)) {
									// The shared dialog is switched to opinion mode before
									// loading. Colleagues load asynchronously, and the dialog
									// opens only if at least one loaded; otherwise the provider is
									// prompted to add colleagues.
									_colleaguesDialog.setTitle(R.string.opinion);
									_colleagueList.setOnItemClickListener(_itemOpinionClicked);
									_colleagueAdapter.loadItems(new TaskCompleteListener() {
										public void onComplete(Object data) {
											int count = _colleagueAdapter.getCount();
											if (count == 0) {
												DialogUtilities.showConfirmTextDialog(AskActivity.this, AskActivity.this.getString(R.string.add_colleague_blurb),
														"", AskActivity.this.getString(R.string.ok), "", null);
											} else {
												AskActivity.this.showDialog(COLLEAGUE_DIALOG_IND);
											}
										}
									});
								} else if (items[which].equals(transfer)) {
									// The current question is read again here rather than using
									// the one captured when the menu opened; success or failure is
									// reported from ApiResult.success.
									ChatQuestion question = _chatManager.getCurrQuestion();
									if (question != null) {
										_chatManager.transfer(question.quesId, new TaskCompleteListener() {
											public void onComplete(Object data) {
												ApiResult result = (ApiResult) data;
												if (result.success) {
													DialogUtilities.showTextDialog(AskActivity.this, AskActivity.this.getString(R.string.transfered), "");
												} else {
													DialogUtilities.showTextDialog(AskActivity.this, AskActivity.this.getString(R.string.transfer_error), "");
												}
											}
										});
									}
								} else if (items[which].equals(referral)) {
									// Same loading flow as opinion, but the dialog's list now uses
									// _itemReferClicked.
									_colleaguesDialog.setTitle(R.string.referral);
									_colleagueList.setOnItemClickListener(_itemReferClicked);
									_colleagueAdapter.loadItems(new TaskCompleteListener() {
										public void onComplete(Object data) {
											int count = _colleagueAdapter.getCount();
											if (count == 0) {
												DialogUtilities.showConfirmTextDialog(AskActivity.this, AskActivity.this.getString(R.string.add_colleague_blurb),
														"", AskActivity.this.getString(R.string.ok), "", null);
											} else {
												AskActivity.this.showDialog(COLLEAGUE_DIALOG_IND);
											}
										}
									});
								} else if (items[which].equals(flag)) {
									// On confirm, the current question id is fetched fresh; -1
									// from getCurrQuestionId skips the request. A message appears
									// only when the result's showMessage is set.
									DialogUtilities.showConfirmTextDialog(AskActivity.this, AskActivity.this
											.getString(R.string.flag_blurb), AskActivity.this
											.getString(R.string.flag_title), new DialogUtilities.IDialogConfirmListener() {

										public void onResult(boolean confirmed) {
											if (confirmed) {
												int quesId = _chatManager.getCurrQuestionId();
												if (quesId != -1) {
													_chatManager.flagChatQuestion(quesId, new TaskCompleteListener() {
														public void onComplete(Object data) {
															ApiResult result = (ApiResult) data;
															if (result.showMessage) {
																DialogUtilities.showTextDialog(AskActivity.this, result.message, result.title);
															}

														}
													});
												}
											}
										}
									});
								}
								// Dismissed after any choice; each action opens its own dialogs
								// separately.
								dialog.dismiss();
							}
						});
			}
		}
	};

	/**
	 * Shared by the send button and the neutral button of the text input dialog.
	 */
	View.OnClickListener _onSendChat = new View.OnClickListener() {

		public void onClick(View view) {
			String chatText = AskActivity.this._chatEdit.getText().toString();
			AskActivity.this.doSendChat(chatText);
		}
	};

	/**
	 * Action for the answered button, keyed on the current question's status in the same way as
	 * its label in setCurrentQuestion; with no current question a click does nothing.
	 */
	View.OnClickListener _onCloseChat = new View.OnClickListener() {

		public void onClick(View view) {
			final ChatQuestion question = _chatManager
					.getCurrQuestion();
			if (question != null) {
				// For a new question, sending the accepted message is the whole action.
				if (question.quesStatus == ChatQuestion.ChatQuestionStatusNew) {
					String msg = AskActivity.this
							.getString(R.string.question_accepted);
					AskActivity.this.doSendChat(msg);
				} else if (question.quesStatus == ChatQuestion.ChatQuestionStatusReferRejected) {
					DialogUtilities.showConfirmTextDialog(AskActivity.this,
							AskActivity.this
									.getString(R.string.referral_rejected),
							AskActivity.this.getString(R.string.referral),
							AskActivity.this.getString(R.string.ok), "",
							new DialogUtilities.IDialogConfirmListener() {

								public void onResult(boolean confirmed) {
									if (confirmed) {
										_chatManager.referRejectConfirm(
												question.quesId,
												question.referralId,
												question.docId,
												new TaskCompleteListener() {
													public void onComplete(
															Object data) {

													}
												});
									}
								}
							});
				} else if (question.quesStatus == ChatQuestion.ChatQuestionStatusReferAccepted) {
					if (question.referralId == _profileManager.getDocId()) {
						DialogUtilities.showConfirmTextDialog(AskActivity.this,
								AskActivity.this
										.getString(R.string.referring_accept_blub),
								AskActivity.this.getString(R.string.referral),
								AskActivity.this.getString(R.string.ok), "",
								new DialogUtilities.IDialogConfirmListener() {

									public void onResult(boolean confirmed) {
										if (confirmed) {
											_chatManager.referAcceptConfirm(
													question.quesId,
													question.referralId,
													question.docId,
													new TaskCompleteListener() {
														public void onComplete(
																Object data) {

														}
													});
										}
									}
								});
					} else {
						// Not the referral target: closing works as for an ordinary question and
						// asks for a closing note.
						DialogUtilities
								.showTextInputDialog(
										AskActivity.this,
										"",
										AskActivity.this
												.getString(R.string.provider_close_title),
										AskActivity.this
												.getString(R.string.provider_close_hint),
										0, new DialogUtilities.IDialogSingleTextListener() {

											@Override
											public void onResult(String val, int which) {
												// Opinions close by doc id and ignore the note,
												// while other questions send the note as the answer.
												// Either way the chat list and header clear at once,
												// without waiting for the request.
												if (question.type == ChatQuestion.ChatQuestionTypeOpinion) {
													_chatManager.closeOpinion(_profileManager.getDocId(), question.quesId);
												} else {
													_chatManager.answerChatQuestion(question.quesId, val, new TaskCompleteListener() {
														public void onComplete(Object data) {

														}
													});
												}
												_chatAdapter.setQuestion(null);
												_chatAdapter.notifyDataSetChanged();
												_currUserText.setText("");
												_currDateText.setText("");
												_currNoteText.setText("");
												loadChats();
											}
										});
					}
				} else if (question.quesStatus == ChatQuestion.ChatQuestionStatusRefer) {
					if (question.referralId == _profileManager.getDocId()) {
						DialogUtilities.showConfirmTextDialog(AskActivity.this,
								AskActivity.this
										.getString(R.string.referring_blub),
								AskActivity.this.getString(R.string.referral),
								AskActivity.this.getString(R.string.accept),
								AskActivity.this.getString(R.string.reject),
								false, new DialogUtilities.IDialogConfirmListener() {

									public void onResult(boolean confirmed) {
										if (confirmed) {
											doAccept(question);

										} else {
											// On reject, the header is cleared before the reject
											// request starts.
											setCurrentQuestion(null);
											_chatManager.referReject(
													question.quesId,
													question.referralId,
													question.docId,
													new TaskCompleteListener() {
														public void onComplete(
																Object data) {

														}
													});
										}
									}

								});
					} else {
						DialogUtilities.showConfirmTextDialog(AskActivity.this,
								AskActivity.this
										.getString(R.string.awaiting_response),
								AskActivity.this.getString(R.string.referral),
								AskActivity.this.getString(R.string.ok), "",
								new DialogUtilities.IDialogConfirmListener() {

									public void onResult(boolean confirmed) {
										// nothing

									}
								});
					}
				} else if (question.type == ChatQuestion.ChatQuestionTypeOpinion) {
					DialogUtilities
							.showConfirmTextDialog(
									AskActivity.this,
									AskActivity.this
											.getString(R.string.provider_close_title),
									"",
									AskActivity.this
											.getString(R.string.ok),
									"",
									new DialogUtilities.IDialogConfirmListener() {

										// The question closes after any result of the dialog,
										// since confirmed is not checked.
										public void onResult(boolean confirmed) {
											_chatManager.closeOpinion(_profileManager.getDocId(), question.quesId);
											_chatAdapter.setQuestion(null);
											_chatAdapter.notifyDataSetChanged();
											_currUserText.setText("");
											_currDateText.setText("");
											_currNoteText.setText("");
											loadChats();
										}
									});
				} else {
					// Other statuses ask for a closing note, then close the question and clear the
					// list and header without waiting for the request.
					DialogUtilities
							.showTextInputDialog(
									AskActivity.this,
									"",
									AskActivity.this
											.getString(R.string.provider_close_title),
									AskActivity.this
											.getString(R.string.provider_close_hint),
									0, new DialogUtilities.IDialogSingleTextListener() {

										@Override
										public void onResult(String val, int which) {
											if (question.type == ChatQuestion.ChatQuestionTypeOpinion) {
												_chatManager.closeOpinion(_profileManager.getDocId(), question.quesId);
											} else {
												_chatManager.answerChatQuestion(question.quesId, val, new TaskCompleteListener() {
													public void onComplete(Object data) {

													}
												});
											}
											_chatAdapter.setQuestion(null);
											_chatAdapter.notifyDataSetChanged();
											_currUserText.setText("");
											_currDateText.setText("");
											_currNoteText.setText("");
											loadChats();
										}
									});
				}
			}
		}
	};

	/**
	 * Opens a picker over the same adapter as the chats label; tapping a row makes that question
	 * current in the header and chat list, then closes the picker.
	 */
	View.OnClickListener _onChooseChat = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			final LayoutInflater inflater = (LayoutInflater) AskActivity.this
					.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.provider_chat_picker, null);
			ListView list = (ListView) v.findViewById(R.id.provider_chat_picker_layout_list);
			list.setAdapter(AskActivity.this._numChatsAdapter);
			Context ctx = AskActivity.this.tryParentContext();
			String title = ctx.getResources().getString(
					R.string.current_conversations);
			AlertDialog.Builder alert = new AlertDialog.Builder(
					AskActivity.this.tryParentContext());
			alert.setTitle(title);
			alert.setView(v);
			// The dialog is shown before the item listener is set, and the listener keeps a
			// reference to it so it can dismiss it.
			final AlertDialog dialog = alert.show();
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ChatQuestion question = (ChatQuestion) parent
							.getItemAtPosition(position);
					AskActivity.this.setCurrentQuestion(question);
					dialog.dismiss();
				}
			});
		}
	};

	/**
	 * Builds a multi-select list of this provider's canned responses and rewrites the chat field
	 * on each tick: first the text the field held when the picker opened, then each ticked
	 * response on its own line in tick order. For example, base "Hi" with A then B ticked gives
	 * "Hi\nA\nB", and unticking A gives "Hi\nB".
	 */
	public void showCannedPicker() {
		final ArrayList<String> currSelected = new ArrayList<String>();
		ArrayList<CannedResponse> canned = this._profileManager.getMyCanned();
		final String base = this._chatEdit.getText().toString();
		final String[] ditems = new String[canned.size()];
		// Nothing starts ticked, because currSelected is new and empty.
		boolean[] selected = new boolean[canned.size()];
		for (int i = 0; i < canned.size(); i++) {
			ditems[i] = canned.get(i).toString();
			if (currSelected != null)
				selected[i] = currSelected.contains(canned.get(i).toString());
			else
				selected[i] = false;
		}
		DialogUtilities.showTextListMultiDialogConfirm(this, ditems, selected, this.getString(R.string.canned_response),
				new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						String val = ditems[which];
						if (isChecked) {
							// Two canned responses with the same text share one entry, so ticking
							// both adds it once and unticking either removes it.
							if (!currSelected.contains(val))
								currSelected.add(val);
						} else {
							currSelected.remove(val);
						}
						String newString = base;
						for (String strVal : currSelected) {
							// A newline separates entries but is not added before the first one
							// when base is empty.
							if (!newString.equals(""))
								newString += "\n";
							newString += strVal;
						}
						_chatEdit.setText(newString);
					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation and, on confirm, broadcasts EventCloseApp rather than
		// finishing only this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Context parent = this.tryParentContext();
			DialogUtilities.showConfirmTextDialog(parent, this.getString(R.string.exit_blurb),
					this.getString(R.string.exit), this.getString(R.string.exit), this.getString(R.string.cancel),
					new DialogUtilities.IDialogConfirmListener() {

						public void onResult(boolean confirmed) {
							if (confirmed) {
								Services.getInstance().notifyEvent(EventsConstants.EventCloseApp);
							}
						}
					});
			// Consumed, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Accepts a referral, then on completion swaps docId and referralId on the manager's current
	 * question. For example, docId 7 and referralId 12 become docId 12 and referralId 7, so this
	 * provider, the referral target, becomes the question's doc. The old values are taken from the
	 * passed question before the request starts, and setCurrentQuestion runs at once with the
	 * question as it stands.
	 */
	public void doAccept(ChatQuestion question) {
		final int oldDoc = question.docId;
		final int oldReferral = question.referralId;
		this._chatManager.referAccept(question.quesId, question.referralId,
				question.docId, new TaskCompleteListener() {
					public void onComplete(Object data) {
						ChatQuestion newQuestion = _chatManager
								.getCurrQuestion();
						newQuestion.referralId = oldDoc;
						newQuestion.docId = oldReferral;

					}
				});
		this.setCurrentQuestion(question);

	}
}
