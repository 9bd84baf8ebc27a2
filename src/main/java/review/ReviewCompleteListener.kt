/*
 * Completion handler for a review-info request: the ReviewInfo is read from task.result only on
 * success and passed with the held activity to launchReviewFlow.
 */
package review

import android.app.Activity
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager

/**
 * Launches the in-app review flow once its request has succeeded. A failed request shows nothing.
 */
class ReviewCompleteListener(private val reviewManager: ReviewManager, private val activity: Activity) : OnCompleteListener<ReviewInfo> {
    override fun onComplete(task: Task<ReviewInfo>) {
        if (task.isSuccessful) {
            reviewManager.launchReviewFlow(activity, task.result)
        } else {
            // The exception may be null, and the message then logs as null.
            Log.d("TAG", "Review request failed: " + task.exception?.message)
        }
    }
}
