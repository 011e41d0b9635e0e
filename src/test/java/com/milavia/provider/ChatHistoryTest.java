/*
 * Checks the History tab end to end. Through ServerApiJson against the test server it seeds three
 * threads: a client question with a provider reply and a closing answer, a second question from
 * the same client, and an opinion exchanged between two providers. It then starts HistoryActivity
 * under _main. group finds a group's index by the name on its ClientDetails, and open builds on it
 * to expand that group, tap one question and read back the details list. Both helpers therefore
 * only work once the list has loaded its groups, which the test awaits first.
 */
package com.milavia.provider;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.milavia.AppTestBase;
import com.milavia.library.models.ChatModel;
import com.milavia.library.models.ChatQuestion;
import com.milavia.library.models.ClientDetails;
import com.milavia.library.server.api.ServerApiJson;
import com.milavia.provider.activities.HistoryActivity;

import org.junit.Test;

/** The History tab: clients and colleagues with their past questions, and a question's messages. */
public class ChatHistoryTest extends AppTestBase
{
	HistoryActivity _history;
	ExpandableListView _list;

	int group(String name)
	{
		ExpandableListAdapter adapter = _list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); ++g)
			if (((ClientDetails)adapter.getGroup(g)).name.equals(name))
				return g;
		// A missing name fails here with AssertionError rather than handing a bad index on to
		// expandGroup or getChildrenCount.
		throw new AssertionError("no group " + name);
	}

	/** Expands the group and taps its question whose first message is this text; answers the details panel's messages. */
	String open(String name, String first)
	{
		int g = group(name);
		_list.expandGroup(g);
		ExpandableListAdapter adapter = _list.getExpandableListAdapter();
		for (int c = 0; c < adapter.getChildrenCount(g); ++c)
			if (((ChatQuestion)adapter.getChild(g, c)).chats.get(0).description.equals(first)) {
				// performItemClick wants the flat position, which counts expanded children as
				// rows, so the packed child position is converted after the group has been
				// expanded.
				int at = _list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
				_list.performItemClick(adapter.getChildView(g, c, false, null, _list), at, at);
				ListView details = (ListView)_history.findViewById(R.id.chat_history_details_list);
				StringBuilder b = new StringBuilder();
				for (int i = 0; i < details.getAdapter().getCount(); ++i)
					b.append(((ChatModel)details.getAdapter().getItem(i)).description).append('|');
				// Each description is followed by '|', so messages a and b read back as "a|b|",
				// and the caller can compare the whole thread in one assertion.
				return b.toString();
			}
		throw new AssertionError("no question " + first);
	}

	@Test
	public void historyListsClientsAndColleaguesAndAQuestionsMessages() throws Exception
	{
		ServerApiJson api = new ServerApiJson(_server.getBaseUrl());
		login("anna.carter@example.com", "secret1");
		// A last argument of -1 opens a new question whose id comes back in data; the later calls
		// pass that id to add to the same question.
		int knee = (Integer)api.insertOrOpenChat2(null, 101, 1, "My knee hurts.", ChatModel.SendByClient, -1).data;
		api.insertOrOpenChat(null, 101, 1, "Rest it for a week.", ChatModel.SendByProvider, knee);
		api.answerChatQuestion(1, knee, "Sprained knee.");
		api.insertOrOpenChat2(null, 101, 1, "My back hurts too.", ChatModel.SendByClient, -1);
		int ecg = api.insertOrOpenOpinion(1, 2, "Could you look at this ECG?", -1);
		api.insertOrOpenOpinion(2, 1, "Normal sinus rhythm.", ecg);

		_history = startChild(HistoryActivity.class, _main);
		_list = (ExpandableListView)_history.findViewById(R.id.chat_history_layout_listview);
		// Two groups are expected: the client who asked both questions and the colleague with whom
		// the opinion was exchanged.
		waitUntil(() -> _list.getExpandableListAdapter().getGroupCount() == 2);
		ExpandableListAdapter adapter = _list.getExpandableListAdapter();
		View eve = adapter.getGroupView(group("Eve Lane"), false, null, _list);
		// The client asked two questions, so the group row's count reads "(2)"; the opinion thread
		// is the colleague's only child.
		assertEquals("(2)", ((TextView)eve.findViewById(R.id.chat_doc_count)).getText().toString());
		assertEquals(1, adapter.getChildrenCount(group("Ben Okafor")));

		// The text given to answerChatQuestion shows up as the last message, after the two chat
		// lines.
		assertEquals("My knee hurts.|Rest it for a week.|Sprained knee.|", open("Eve Lane", "My knee hurts."));
		assertEquals(1, _history.getCurrentViewId());
		assertEquals("Eve Lane", _history.getToolbarTitle());
		// Back leaves the details panel for view 0, the grouped list, so the second open starts
		// from the list again.
		_history.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, _history.getCurrentViewId());

		assertEquals("Could you look at this ECG?|Normal sinus rhythm.|", open("Ben Okafor", "Could you look at this ECG?"));
	}
}
