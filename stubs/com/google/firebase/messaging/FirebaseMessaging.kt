// Stand-in for Firebase Cloud Messaging, a messaging service: it counts the sync requests and does nothing else.
package com.google.firebase.messaging

/** Counts the sync requests in [syncs]. */
class FirebaseMessaging {
    var syncs = 0

    fun k() {
        syncs++
    }
}
