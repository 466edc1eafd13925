/*
 * Joins a player to a numbered group of a match stored in Firebase Realtime Database and keeps the
 * game's ranking list in sync with that group. joinMatch increments a shared counter in a
 * transaction, derives the group from the new count, writes the player's Member record under a
 * pushed key, starts listening through addListener and reports the group path and key to
 * FunctionLibrary. The change* methods and submitMatchScore later update single fields of that
 * record. In the classic match type members sit directly under the group path, otherwise under its
 * members child, and every public method returns early when no database instance exists.
 */
package com.belvirex.toolkit;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.belvirex.toolkit.model.Group;
import com.belvirex.toolkit.model.MatchItemData;
import com.belvirex.toolkit.model.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Match {
    /**
     * Null only if getInstance failed in the constructor; each public method checks it first.
     */
    private FirebaseDatabase m_database = null;
    /**
     * Group size used as a divisor in joinMatch; a zero value makes the group calculation throw,
     * the catch swallows it and the join is dropped.
     */
    private int m_memberCount;
    /**
     * Compared with MatchType.MATCH_CLASSIC_MATCH.ordinal() to choose between the two data
     * layouts.
     */
    private int m_matchType;
    /**
     * Holds only the most recently added listener; removeListener detaches that one.
     */
    private ValueEventListener m_listener = null;
    /**
     * Blocks a second joinMatch while a counter transaction is in flight; cleared in onComplete or
     * when starting the transaction throws.
     */
    private boolean m_requesting = false;

    public Match(int matchType, int memberCount, String dbUrl) {
        m_matchType = matchType;
        m_memberCount = memberCount;
        try {
            // If setPersistenceEnabled throws, for instance because the instance was already in
            // use, m_database keeps the instance already assigned; only a getInstance failure
            // leaves it null.
            m_database = FirebaseDatabase.getInstance(dbUrl);
            m_database.setPersistenceEnabled(true);
        }
        catch (Exception e){

        }
    }

    public void addListener(String path) {
        if (m_database == null) return;
        // In the classic layout each child of the group node is one member; otherwise the whole
        // node is read as a Group and its members map is used.
        if (m_matchType == MatchType.MATCH_CLASSIC_MATCH.ordinal()) {
            m_listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null) {
                        try {
                            List<MatchItemData> rankDatas = new ArrayList<>();
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                // A child that cannot be read as a Member throws here, and the
                                // catch drops the whole update rather than sending a partial list.
                                Member member = snapshot.getValue(Member.class);
                                rankDatas.add(new MatchItemData(snapshot.getKey(),1, member.name, member.avatarIndex, member.avatarFrameIndex, member.score));
                            }

                            FunctionLibrary.onUpdateMatchRankData(m_matchType, rankDatas);
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            // The new listener replaces any earlier one in m_listener, so removeListener can only
            // detach the latest.
            m_database.getReference(path).addValueEventListener(m_listener);
        } else {
            m_listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null) {
                        try {
                            List<MatchItemData> rankDatas = new ArrayList<>();
                            // A missing group yields an empty list, which is still passed to
                            // FunctionLibrary.
                            Group group = dataSnapshot.getValue(Group.class);
                            if (group != null) {
                                for (Map.Entry<String, Member> entry : group.members.entrySet()) {
                                    rankDatas.add(new MatchItemData(entry.getKey(), 1, entry.getValue().name, entry.getValue().avatarIndex, entry.getValue().avatarFrameIndex, entry.getValue().score));
                                }
                            }
                            FunctionLibrary.onUpdateMatchRankData(m_matchType, rankDatas);
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            m_database.getReference(path).addValueEventListener(m_listener);
        }
    }

    /**
     * Writes one field of the member record: path/personKey/avatarFrameIndex in the classic
     * layout, path/members/personKey/avatarFrameIndex otherwise. An empty path or key writes
     * nothing; a null one throws inside the try and is ignored.
     */
    public void changeAvatarFrameIndex(String path, String personKey, int index) {
        if (m_database == null) return;
        if (m_matchType == MatchType.MATCH_CLASSIC_MATCH.ordinal()) {
            try {
                if (path.isEmpty() || personKey.isEmpty()) return;
                m_database.getReference(path).child(personKey).child("avatarFrameIndex").setValue(index);
            }
            catch (Exception e){}
        } else {
            try {
                if (path.isEmpty() || personKey.isEmpty()) return;
                m_database.getReference(path).child("members").child(personKey).child("avatarFrameIndex").setValue(index);
            }
            catch (Exception e){}
        }
    }

    /**
     * Same layouts and rules as changeAvatarFrameIndex, writing avatarIndex.
     */
    public void changeAvatarIndex(String path, String personKey, int index) {
        if (m_database == null) return;
        if (m_matchType == MatchType.MATCH_CLASSIC_MATCH.ordinal()) {
            try {
                if (path.isEmpty() || personKey.isEmpty()) return;
                m_database.getReference(path).child(personKey).child("avatarIndex").setValue(index);
            }
            catch (Exception e){}
        } else {
            try {
                if (path.isEmpty() || personKey.isEmpty()) return;
                m_database.getReference(path).child("members").child(personKey).child("avatarIndex").setValue(index);
            }
            catch (Exception e){}
        }
    }

    /**
     * Same layouts and rules as changeAvatarFrameIndex, writing name.
     */
    public void changeUserName(String path, String personKey, String name) {
        if (m_database == null) return;
        if (m_matchType == MatchType.MATCH_CLASSIC_MATCH.ordinal()) {
            try {
                if (path.isEmpty() || personKey.isEmpty()) return;
                m_database.getReference(path).child(personKey).child("name").setValue(name);
            }
            catch (Exception e){}
        } else {
            try {
                if (path.isEmpty() || personKey.isEmpty()) return;
                m_database.getReference(path).child("members").child(personKey).child("name").setValue(name);
            }
            catch (Exception e){}
        }
    }

    /**
     * Closes the connection to the backend until goOnline is called; any error is ignored.
     */
    public void goOffline() {
        try {
            if (m_database != null) m_database.goOffline();
        }
        catch (Exception e){}
    }

    public void goOnline() {
        try {
            if (m_database != null) m_database.goOnline();
        }
        catch (Exception e){}
    }

    public void joinMatch(String matchPath, String name, int avatarIndex, int frameIndex, int bestScore) {
        if (m_database == null) return;
        // Only one join can be in flight; a call made meanwhile is dropped, not queued.
        if (m_requesting) return;
        if (m_matchType == MatchType.MATCH_CLASSIC_MATCH.ordinal()) {
            try {
                m_requesting = true;
                m_database.getReference(matchPath).child("counter").runTransaction(new Transaction.Handler() {

                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        if (mutableData == null) return Transaction.success(mutableData);
                        // A null value means no one has joined yet, so the first joiner gets
                        // counter 1; otherwise the stored count goes up by one.
                        if (mutableData.getValue() == null) {
                            mutableData.setValue(1);
                            return Transaction.success(mutableData);
                        }
                        mutableData.setValue(mutableData.getValue(int.class) + 1);
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                        // Cleared first, so a failed or aborted transaction still allows another
                        // join.
                        m_requesting = false;
                        if (committed && dataSnapshot.getValue() != null) {
                            try {
                                int counter = dataSnapshot.getValue(int.class);
                                // Groups fill in order: with m_memberCount 5, counters 1 to 5 give
                                // group1, and counter 7 gives (6 / 5) + 1 = 2, so group2.
                                int group = ((counter - 1) / m_memberCount) + 1;
                                String groupPath = matchPath + "/group" + group;

                                // push() creates a unique key, and the member record is then
                                // written through a multi-path update from the root.
                                String personKey = m_database.getReference(groupPath).push().getKey();

                                Map<String, Object> childUpdates = new HashMap<>();
                                Member member = new Member(name, avatarIndex, frameIndex, bestScore);
                                childUpdates.put(groupPath + "/" + personKey, member.toMap());
                                m_database.getReference().updateChildren(childUpdates);

                                // Listening starts on the group this player was placed in, and the
                                // path and key are reported so later calls can address the record.
                                addListener(groupPath);

                                LogUtils.d("on join match suc");

                                FunctionLibrary.onJoinMatchSuc(m_matchType, groupPath, personKey);
                            }
                            catch (Exception e){}
                        }
                    }
                });
            }
            catch (Exception e) {
                m_requesting = false;
            }
        } else {
            try {
                m_requesting = true;
                // Same counter transaction as the classic branch; only the member location
                // differs, under groupPath/members.
                m_database.getReference(matchPath).child("counter").runTransaction(new Transaction.Handler() {

                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        if (mutableData == null) return Transaction.success(mutableData);
                        if (mutableData.getValue() == null) {
                            mutableData.setValue(1);
                            return Transaction.success(mutableData);
                        }
                        mutableData.setValue(mutableData.getValue(int.class) + 1);
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                        m_requesting = false;
                        if (committed && dataSnapshot.getValue() != null) {
                            try {
                                int counter = dataSnapshot.getValue(int.class);
                                int group = ((counter - 1) / m_memberCount) + 1;
                                String groupPath = matchPath + "/group" + group;

                                // The key is pushed under the members child, matching the path
                                // written below and the Group layout read by addListener.
                                String personKey = m_database.getReference(groupPath).child("members").push().getKey();

                                Map<String, Object> childUpdates = new HashMap<>();
                                Member member = new Member(name, avatarIndex, frameIndex, bestScore);
                                childUpdates.put(groupPath + "/members/" +  personKey, member.toMap());
                                m_database.getReference().updateChildren(childUpdates);

                                addListener(groupPath);

                                FunctionLibrary.onJoinMatchSuc(m_matchType, groupPath, personKey);
                            }
                            catch (Exception e){}
                        }
                    }
                });
            }
            catch (Exception e) {
                m_requesting = false;
            }
        }
    }

    public void removeListener(String groupPath) {
        try {
            // groupPath should be the one given to addListener; m_listener is cleared after the
            // call, so a second removeListener does nothing.
            if (m_database == null || m_listener == null || groupPath.isEmpty()) return;
            m_database.getReference(groupPath).removeEventListener(m_listener);
            m_listener = null;
        }
        catch (Exception e) {}
    }

    /**
     * Same layouts and rules as changeAvatarFrameIndex, writing score.
     */
    public void submitMatchScore(String path, String personKey, int score) {
        if (m_database == null) return;
        if (m_matchType == MatchType.MATCH_CLASSIC_MATCH.ordinal()) {
            try {
                if (path.isEmpty() || personKey.isEmpty()) return;
                m_database.getReference(path).child(personKey).child("score").setValue(score);
            }
            catch (Exception e){}
        } else {
            try {
                if (path.isEmpty() || personKey.isEmpty()) return;
                m_database.getReference(path).child("members").child(personKey).child("score").setValue(score);
            }
            catch (Exception e){}
        }
    }
}
