/*
 * Keeps a shared per-show counter at FIREBASE_TOP_TEN_URL plus the show id in a Firebase Realtime
 * Database, adding one or removing one through transactions. Each call brings the client online
 * and its onComplete callback takes it offline again, whether or not the transaction committed.
 * Errors are only logged.
 */
package com.zenlanex.mytvepisode.util;

import android.util.Log;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.MutableData;
import com.firebase.client.Transaction;

public class FirebaseHelper {

    private static final String TAG = "FirebaseHelper";

    public static void incrementShowCount(final int showId) {

        Firebase.goOnline();
        // The show id is appended directly to the base URL, so that constant must end with a path
        // separator.
        String firebaseUrl = Constants.FIREBASE_TOP_TEN_URL + showId;
        Firebase firebase = new Firebase(firebaseUrl);
        firebase.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // A missing node means no count yet, so the first increment stores 1.
                if (mutableData.getValue() == null) {
                    mutableData.setValue(1);
                } else {
                    // The database returns whole numbers as Long, which is why the value is cast
                    // to long.
                    long currentValue = (long) mutableData.getValue();
                    mutableData.setValue(currentValue + 1);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(FirebaseError firebaseError, boolean committed, DataSnapshot currentData) {
                // Runs after success or failure alike, so the client does not stay connected after
                // the update.
                Firebase.goOffline();
                if (firebaseError != null) {
                    Log.e(TAG, firebaseError.toString());
                }
            }
        });
    }

    public static void decrementShowCount(final int showId) {

        Firebase.goOnline();
        String firebaseUrl = Constants.FIREBASE_TOP_TEN_URL + showId;
        final Firebase firebase = new Firebase(firebaseUrl);
        firebase.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // A missing node is left as it is, so decrementing a show that has no count
                // changes nothing.
                if (mutableData.getValue() != null) {
                    long currentValue = (long) mutableData.getValue();
                    if (currentValue == 1) {
                        // Setting null within the transaction removes the node.
                        mutableData.setValue(null);
                    } else {
                        mutableData.setValue(currentValue - 1);
                    }
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(FirebaseError firebaseError, boolean committed, DataSnapshot currentData) {
                Firebase.goOffline();
                if (firebaseError != null) {
                    Log.e(TAG, firebaseError.toString());
                }
            }
        });
    }
}
