// Stand-in for Firebase Realtime Database: the in-memory tree behind one database URL, standing
// in for both the server and the client's cache. Writes change the tree at once and raise value
// events; their completion (and a transaction's onComplete) waits while the client is offline
// (goOffline, or no Wi-Fi, cellular or Ethernet network) and follows once it is connected again, as the real
// client keeps its writes queued. A read needs a connection, persistence or a listener covering
// the path. Every callback is posted to the main looper.
package com.google.firebase.database;

import standin.StandInNetwork;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

final class Repo {
    private static final int MAX_TRANSACTION_TRIES = 25;
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long sLastPushTime = -1;
    private static final int[] LAST_RANDOM = new int[12];

    private static final class Registration {
        final DatabaseReference ref;
        final ValueEventListener listener;
        Object lastValue;
        volatile boolean active = true;

        Registration(DatabaseReference ref, ValueEventListener listener) {
            this.ref = ref;
            this.listener = listener;
        }
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> mRegistrations = new ArrayList<>();
    private final List<Runnable> mWaitingForServer = new ArrayList<>();
    private Object mRoot;
    private boolean mOnline = true;
    private boolean mPersistence;
    private boolean mUsed;

    /** Splits a path into keys; empty parts are skipped, a bad key throws. */
    static String[] segments(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            Values.checkKey(key);
            keys.add(key);
        }
        return keys.toArray(new String[0]);
    }

    /** 8 characters of time in ms and 12 random ones, counted up within one ms: sorts in creation order. */
    static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now <= sLastPushTime) {
            now = sLastPushTime;
            int i = LAST_RANDOM.length - 1;
            while (i >= 0 && LAST_RANDOM[i] == 63) {
                LAST_RANDOM[i--] = 0;
            }
            if (i < 0) {
                now++;
            } else {
                LAST_RANDOM[i]++;
            }
        } else {
            for (int i = 0; i < LAST_RANDOM.length; i++) {
                LAST_RANDOM[i] = RANDOM.nextInt(64);
            }
        }
        sLastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < LAST_RANDOM.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(LAST_RANDOM[i]);
        }
        return new String(key);
    }

    synchronized void setPersistenceEnabled(boolean enabled) {
        if (mUsed) {
            throw new DatabaseException("Calls to setPersistenceEnabled() must be made before any other usage of FirebaseDatabase instance.");
        }
        mPersistence = enabled;
    }

    synchronized void markUsed() {
        mUsed = true;
    }

    void goOnline() {
        synchronized (this) {
            mOnline = true;
        }
        flush();
    }

    synchronized void goOffline() {
        mOnline = false;
    }

    /** Puts every value at its path in one step; the task completes once the server has it. */
    Task<Void> write(List<String[]> paths, List<Object> values) {
        flush();
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        synchronized (this) {
            for (int i = 0; i < paths.size(); i++) {
                mRoot = Values.set(mRoot, paths.get(i), 0, values.get(i));
            }
            raiseEvents();
            whenServerHasIt(() -> source.setResult(null));
        }
        return source.getTask();
    }

    Task<DataSnapshot> get(DatabaseReference ref) {
        flush();
        TaskCompletionSource<DataSnapshot> source = new TaskCompletionSource<>();
        synchronized (this) {
            if (isConnected() || mPersistence || isListened(ref.path())) {
                source.setResult(new DataSnapshot(ref, Values.get(mRoot, ref.path())));
            } else {
                source.setException(new DatabaseException("Client is offline"));
            }
        }
        return source.getTask();
    }

    void addListener(DatabaseReference ref, ValueEventListener listener) {
        flush();
        Registration registration = new Registration(ref, listener);
        synchronized (this) {
            registration.lastValue = Values.get(mRoot, ref.path());
            mRegistrations.add(registration);
            deliver(registration, registration.lastValue);
        }
    }

    synchronized void removeListener(DatabaseReference ref, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(mRegistrations)) {
            if (registration.listener == listener && Arrays.equals(registration.ref.path(), ref.path())) {
                registration.active = false;
                mRegistrations.remove(registration);
            }
        }
    }

    void runTransaction(DatabaseReference ref, Transaction.Handler handler) {
        flush();
        mMainHandler.post(() -> {
            for (int tries = 0; tries < MAX_TRANSACTION_TRIES; tries++) {
                Object current;
                synchronized (this) {
                    current = Values.get(mRoot, ref.path());
                }
                Transaction.Result result;
                try {
                    result = handler.doTransaction(new MutableData(current));
                } catch (Throwable e) {
                    mMainHandler.post(() -> handler.onComplete(DatabaseError.fromException(e), false, null));
                    return;
                }
                if (result == null || !result.isSuccess()) {
                    mMainHandler.post(() -> handler.onComplete(null, false, new DataSnapshot(ref, current)));
                    return;
                }
                synchronized (this) {
                    // Another write got there first: run the handler again on the new value.
                    if (!Objects.equals(current, Values.get(mRoot, ref.path()))) continue;
                    mRoot = Values.set(mRoot, ref.path(), 0, result.value());
                    raiseEvents();
                    DataSnapshot committed = new DataSnapshot(ref, result.value());
                    whenServerHasIt(() -> mMainHandler.post(() -> handler.onComplete(null, true, committed)));
                    return;
                }
            }
            handler.onComplete(DatabaseError.maxRetries(), false, null);
        });
    }

    // Called with the lock held: each listener whose value changed gets the new one.
    private void raiseEvents() {
        for (Registration registration : mRegistrations) {
            Object value = Values.get(mRoot, registration.ref.path());
            if (!Objects.equals(value, registration.lastValue)) {
                registration.lastValue = value;
                deliver(registration, value);
            }
        }
    }

    private void deliver(Registration registration, Object value) {
        DataSnapshot snapshot = new DataSnapshot(registration.ref, value);
        mMainHandler.post(() -> {
            if (registration.active) registration.listener.onDataChange(snapshot);
        });
    }

    private boolean isListened(String[] path) {
        for (Registration registration : mRegistrations) {
            String[] listened = registration.ref.path();
            if (listened.length <= path.length && Arrays.equals(listened, Arrays.copyOf(path, listened.length))) {
                return true;
            }
        }
        return false;
    }

    private void whenServerHasIt(Runnable runnable) {
        if (isConnected()) {
            runnable.run();
        } else {
            mWaitingForServer.add(runnable);
        }
    }

    private void flush() {
        List<Runnable> ready;
        synchronized (this) {
            if (mWaitingForServer.isEmpty() || !isConnected()) return;
            ready = new ArrayList<>(mWaitingForServer);
            mWaitingForServer.clear();
        }
        for (Runnable runnable : ready) {
            runnable.run();
        }
    }

    private boolean isConnected() {
        return mOnline && hasInternet();
    }

    // The client has no context of its own here, so the process's application is used.
    private static boolean hasInternet() {
        try {
            Context context = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return context == null || StandInNetwork.isOnline(context);
        } catch (Exception e) {
            return true;
        }
    }
}
