package com.google.firebase.iid;

/**
 * Stand-in for Firebase's InstanceIdResult (stubs/): what FirebaseInstanceId.getInstanceId hands
 * back. Called members only.
 */
public interface InstanceIdResult {
    String getToken();
}
