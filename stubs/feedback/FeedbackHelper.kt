// Stand-in for the feedback service's helper (an outside service, not rebuilt): instead of the
// service's form it offers the system's send chooser, so the user can write feedback in any app.
package feedback

import android.content.Context
import android.content.Intent

object FeedbackHelper {

    /** appKey names the app to the service; with no service it is not needed. */
    fun openFeedback(context: Context, appKey: String, title: String) {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title)
        val chooser = Intent.createChooser(send, title)
        // The caller passes the application context, so the chooser needs a task of its own.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
