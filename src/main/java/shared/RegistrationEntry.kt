package shared

import com.google.firebase.messaging.FirebaseMessaging

/** The key under which an FCM [registration] is kept. */
class RegistrationEntry(val registration: FcmRegistration)

/** An FCM registration; once it [isReady], its [messaging] may sync. */
class FcmRegistration(val messaging: FirebaseMessaging, var isReady: Boolean)
