/*
 * Checks how database queries order, limit, filter by equality and deliver to listeners. Each test
 * starts from a reset database. Every read goes through a single-value listener and then idles the
 * main looper, so the callback has run before its result is read.
 */
package com.google.firebase.database;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.tk.batchuhot.Apps;

/** What the rankings, artists and votes need of the database's queries, on the seed data. */
@RunWith(RobolectricTestRunner.class)
public class QueryTest {

	@Before
	public void resetDatabase() {
		FirebaseDatabase.reset();
	}

	@Test
	public void queriesOrderByAChildsNumberKeepTheLastAndFilterByEquality() {
		// Children come back in ascending level order, and limitToLast keeps the highest end of
		// that order without reversing it. With 500 all six children appear; with 3 only the last
		// three remain, still in the same order.
		Query byLevel = ref("users").orderByChild("level");
		assertEquals(List.of("user-06", "user-04", "user-02", "user-05", "user-01", "user-03"),
				keys(once(byLevel.limitToLast(500))));
		assertEquals(List.of("user-05", "user-01", "user-03"), keys(once(byLevel.limitToLast(3))));
		assertEquals(List.of("user-02"), keys(once(ref("users").orderByChild("fbid").equalTo("fb_friend_2"))));
		// An equality filter with no match still delivers a snapshot, one with zero children.
		assertEquals(0, once(ref("users").orderByChild("fbid").equalTo("nobody")).getChildrenCount());
	}

	@Test
	public void aValueListenerHearsEachChangeUntilItIsRemoved() {
		Query byLikes = ref("NgheSi").orderByChild("like");
		List<DataSnapshot> heard = new ArrayList<>();
		ValueEventListener listener = byLikes.addValueEventListener(listener(heard, null));
		List<DataSnapshot> single = new ArrayList<>();
		byLikes.addListenerForSingleValueEvent(listener(single, null));
		List<DataSnapshot> selfRemoving = new ArrayList<>();
		byLikes.addValueEventListener(listener(selfRemoving, byLikes));
		Apps.idle(10);
		// Raising ns10's like to 300 moves it to index 9 of the ascending order. The persistent
		// listener hears this second snapshot, while the single-value and self-removing listeners
		// have already stopped after their first.
		ref("NgheSi/ns10").updateChildren(Collections.singletonMap("like", (Object) 300));
		Apps.idle(10);
		assertEquals(2, heard.size());
		assertEquals("ns10", keys(heard.get(1)).get(9));
		assertEquals(1, single.size());
		assertEquals(1, selfRemoving.size());
		// After removal, a further change must not reach the list, so its size stays 2.
		byLikes.removeEventListener(listener);
		ref("NgheSi/ns10/like").setValue(301);
		Apps.idle(10);
		assertEquals(2, heard.size());
	}

	private static DatabaseReference ref(String path) {
		return FirebaseDatabase.getInstance().getReference().child(path);
	}

	private static DataSnapshot once(Query query) {
		List<DataSnapshot> heard = new ArrayList<>();
		query.addListenerForSingleValueEvent(listener(heard, null));
		Apps.idle(10);
		return heard.get(0);
	}

	/** Collects what it hears; removes itself from the query after the first, if one is given. */
	private static ValueEventListener listener(final List<DataSnapshot> heard, final Query removeFrom) {
		return new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				heard.add(snapshot);
				if (removeFrom != null) {
					removeFrom.removeEventListener(this);
				}
			}

			@Override
			public void onCancelled(DatabaseError error) {
			}
		};
	}

	private static List<String> keys(DataSnapshot snapshot) {
		List<String> keys = new ArrayList<>();
		for (DataSnapshot child : snapshot.getChildren()) {
			keys.add(child.getKey());
		}
		return keys;
	}
}
