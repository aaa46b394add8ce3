/*
 * Keeps one Storage per user id in a static SparseArray, each holding a list of hidden league ids;
 * get() takes the uid from Persistant.tokenPair, so it needs a token pair that login has set.
 */
package com.belsabex.internal;

import android.os.AsyncTask;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class Storage {
    private static SparseArray<Storage> instances = new SparseArray<Storage>();
    public List<Integer> hiddenLeagues = new ArrayList<Integer>();
    private final int uid;

    private Storage(int uid) {
        this.uid = uid;
    }

    public void store() {
        instances.put(uid, this);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        };
    }

    public static Storage get() {
        return get(Persistant.tokenPair.uid());
    }

    public static Storage get(int uid) {
        // Returns the cached instance for uid, or a new one, which store() then registers.
        Storage storage = instances.get(uid, new Storage(uid));
        storage.store();
        return storage;
    }
}
