package shared

import android.content.Intent
import java.util.concurrent.CompletableFuture

/** A service [intent] whose processing timed out; [completion] releases what waits on it. */
class ServiceIntentTimeout(val intent: Intent, val completion: CompletableFuture<Void?>)
