/*
 * Robolectric tests of match joins, score submits, profile changes and rank listeners through
 * FunctionLibrary, observed through the native calls ShadowFunctionLibrary records and through
 * direct reads of the match database. A join answers with type, group path and member key, which
 * later calls reuse; rank reports carry the type and a list of MatchItemData rows. Each test
 * starts a fresh activity on Wi-Fi and clears recorded calls. The helpers poll in 20 ms idles up
 * to 150 times, about 3 s, before failing.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.belvirex.toolkit.model.MatchItemData;
import com.belvirex.toolkit.model.Member;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The match calls as the game makes them. The database lives for the whole class, so every test
 * uses its own match path.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {
	private static final String JOINED = "nativeOnJoinMatchSuc";
	private static final String RANKS = "nativeOnUpdateMatchRankData";

	@Before
	public void start() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
		shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
		// Cleared last so calls made during activity start-up are not counted.
		ShadowFunctionLibrary.reset();
	}

	private static List<ShadowFunctionLibrary.Call> named(String name) {
		List<ShadowFunctionLibrary.Call> found = new ArrayList<>();
		for (ShadowFunctionLibrary.Call call : ShadowFunctionLibrary.calls()) {
			if (call.name.equals(name)) found.add(call);
		}
		return found;
	}

	/** Joins as the game does and waits for this join's nativeOnJoinMatchSuc. */
	private static ShadowFunctionLibrary.Call join(int type, String matchPath, String name) {
		int before = named(JOINED).size();
		// Every join uses avatar index 1, frame index 2 and score 100, which the rank assertions
		// expect.
		FunctionLibrary.joinMatch(type, matchPath, name, 1, 2, 100);
		for (int i = 0; i < 150 && named(JOINED).size() == before; i++) ShadowFunctionLibrary.idle(20);
		List<ShadowFunctionLibrary.Call> joined = named(JOINED);
		assertTrue("no nativeOnJoinMatchSuc for " + name, joined.size() > before);
		// Returns the newest join answer, the one this call produced.
		return joined.get(joined.size() - 1);
	}

	/** Waits until the latest rank report has a row for key with that name and score. */
	@SuppressWarnings("unchecked")
	private static List<MatchItemData> awaitRow(String key, String name, int score) {
		for (int i = 0; i < 150; i++) {
			List<ShadowFunctionLibrary.Call> reports = named(RANKS);
			if (!reports.isEmpty()) {
				// Only the latest report is checked; args[1] holds its rows, and the whole list is
				// returned.
				List<MatchItemData> rows = (List<MatchItemData>) reports.get(reports.size() - 1).args[1];
				for (MatchItemData row : rows) {
					if (row.key.equals(key) && row.name.equals(name) && row.score == score) return rows;
				}
			}
			ShadowFunctionLibrary.idle(20);
		}
		throw new AssertionError("no rank row " + key + " " + name + " " + score);
	}

	private static <T> T read(String path, Class<T> type) {
		Task<DataSnapshot> task = FirebaseDatabase.getInstance(RealtimeDatabaseManager.FB_MATCH_DATABASE).getReference(path).get();
		for (int i = 0; i < 150 && !task.isComplete(); i++) ShadowFunctionLibrary.idle(20);
		return task.getResult().getValue(type);
	}

	@Test
	public void twoPlayersJoinGroup1UnderDistinctKeys() {
		ShadowFunctionLibrary.Call ann = join(0, "week1", "Ann");
		ShadowFunctionLibrary.Call bob = join(0, "week1", "Bob");
		assertEquals(0, ann.args[0]);
		assertEquals("week1/group1", ann.args[1]);
		assertEquals("week1/group1", bob.args[1]);
		assertNotEquals(ann.args[2], bob.args[2]);
		awaitRow((String) ann.args[2], "Ann", 100);
		// The second player's report holds both members.
		assertEquals(2, awaitRow((String) bob.args[2], "Bob", 100).size());
	}

	@Test
	public void addMatchListenerReportsTheMembers() {
		ShadowFunctionLibrary.Call ann = join(0, "week2", "Ann");
		// Cleared so the first rank report seen comes from the listener, not the join.
		ShadowFunctionLibrary.reset();
		FunctionLibrary.addMatchListener(0, "week2/group1");
		MatchItemData row = awaitRow((String) ann.args[2], "Ann", 100).get(0);
		assertEquals(0, named(RANKS).get(0).args[0]);
		assertEquals(1, row.avatarIndex);
		assertEquals(2, row.avatarFrameIndex);
	}

	@Test
	public void submitAndChangesUpdateTheMember() {
		ShadowFunctionLibrary.Call ann = join(0, "week3", "Ann");
		String group = (String) ann.args[1];
		String key = (String) ann.args[2];
		FunctionLibrary.submitMatchScore(0, group, key, 250);
		FunctionLibrary.changeUserName(0, group, key, "Zed");
		FunctionLibrary.changeAvatarIndex(0, group, key, 7);
		FunctionLibrary.changeAvatarFrameIndex(0, group, key, 8);
		// One row reflecting all four updates, waited for by its new name and score.
		MatchItemData row = awaitRow(key, "Zed", 250).get(0);
		assertEquals(7, row.avatarIndex);
		assertEquals(8, row.avatarFrameIndex);
	}

	@Test
	public void removeMatchListenerStopsTheReports() {
		ShadowFunctionLibrary.Call ann = join(0, "week4", "Ann");
		FunctionLibrary.removeMatchListener(0, "week4/group1");
		ShadowFunctionLibrary.idle(100);
		// Idled then cleared so reports sent before the removal are not counted.
		ShadowFunctionLibrary.reset();
		FunctionLibrary.submitMatchScore(0, "week4/group1", (String) ann.args[2], 300);
		ShadowFunctionLibrary.idle(300);
		assertEquals(0, named(RANKS).size());
		// The score was written all the same.
		FunctionLibrary.addMatchListener(0, "week4/group1");
		awaitRow((String) ann.args[2], "Ann", 300);
	}

	@Test
	public void goOfflineHoldsTheJoinUntilGoOnline() {
		FunctionLibrary.goOffline();
		FunctionLibrary.joinMatch(0, "week8", "Ann", 1, 2, 100);
		// While offline the join gets no answer.
		ShadowFunctionLibrary.idle(300);
		assertEquals(0, named(JOINED).size());
		FunctionLibrary.goOnline();
		assertEquals("week8/group1", ShadowFunctionLibrary.await(JOINED, 3000).args[1]);
	}

	@Test
	public void theOtherTypeKeepsItsMembersUnderMembers() {
		ShadowFunctionLibrary.Call ann = join(1, "event1", "Ann");
		assertEquals(1, ann.args[0]);
		assertEquals("event1/group1", ann.args[1]);
		String key = (String) ann.args[2];
		FunctionLibrary.submitMatchScore(1, "event1/group1", key, 40);
		awaitRow(key, "Ann", 40);
		// This type stores the member under members/ inside the group.
		assertEquals(40, read("event1/group1/members/" + key, Member.class).score);
	}

	@Test
	public void aFullGroupSendsTheNextPlayerToTheNextGroup() {
		int classic = MatchType.MATCH_CLASSIC_MATCH.memberCount;
		FirebaseDatabase database = FirebaseDatabase.getInstance(RealtimeDatabaseManager.FB_MATCH_DATABASE);
		// Preset one below a full group: "Last" still gets group1, bringing the counter to the
		// member count, so "Next" goes to group2 and the counter ends one above.
		database.getReference("week5/counter").setValue(classic - 1);
		// This counter already equals a full group, so the first join goes to group2.
		database.getReference("event2/counter").setValue(MatchType.MATCH_GROUP_MATCH.memberCount);
		// Idled so both preset writes land before the joins.
		ShadowFunctionLibrary.idle(100);
		assertEquals("week5/group1", join(0, "week5", "Last").args[1]);
		assertEquals("week5/group2", join(0, "week5", "Next").args[1]);
		assertEquals("event2/group2", join(1, "event2", "Next").args[1]);
		assertEquals(Integer.valueOf(classic + 1), read("week5/counter", Integer.class));
	}

	@Test
	public void droppedCalls() {
		// A null path, a null name and the types 2 and -1 each produce no join.
		FunctionLibrary.joinMatch(0, null, "Ann", 1, 2, 100);
		FunctionLibrary.joinMatch(0, "week6", null, 1, 2, 100);
		FunctionLibrary.joinMatch(2, "week6", "Ann", 1, 2, 100);
		FunctionLibrary.joinMatch(-1, "week6", "Ann", 1, 2, 100);
		// A second join while the first one's counter transaction runs is dropped.
		FunctionLibrary.joinMatch(0, "week7", "Ann", 1, 2, 100);
		FunctionLibrary.joinMatch(0, "week7", "Bob", 1, 2, 100);
		ShadowFunctionLibrary.Call ann = ShadowFunctionLibrary.await(JOINED, 3000);
		ShadowFunctionLibrary.idle(200);
		assertEquals(1, named(JOINED).size());
		assertEquals("week7/group1", ann.args[1]);
		assertEquals(1, awaitRow((String) ann.args[2], "Ann", 100).size());

		String group = (String) ann.args[1];
		String key = (String) ann.args[2];
		FunctionLibrary.submitMatchScore(0, "", key, 9);
		FunctionLibrary.submitMatchScore(0, group, "", 9);
		FunctionLibrary.changeUserName(0, group, "", "X");
		FunctionLibrary.changeAvatarIndex(0, "", key, 9);
		FunctionLibrary.changeAvatarFrameIndex(0, null, key, 9);
		FunctionLibrary.submitMatchScore(5, group, key, 9);
		ShadowFunctionLibrary.idle(100);
		// Nothing was written beside the member or at the root, and the member is as it was.
		assertEquals(Collections.singleton(key), read(group, Map.class).keySet());
		// Nothing was written at the root under the key.
		assertNull(read(key, Object.class));
		assertEquals(100, read(group + "/" + key, Member.class).score);
	}
}
