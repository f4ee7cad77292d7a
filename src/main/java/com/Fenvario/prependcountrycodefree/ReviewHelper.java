/*
 * Asks Play for a review flow and launches it on the given activity only when that request
 * succeeds; a failed request is dropped without notice, and exceptions thrown while creating the
 * manager or sending the request are logged.
 */
package com.Fenvario.prependcountrycodefree;

import android.app.Activity;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Asks Play's in-app review for a review flow and launches it when one comes.
 */
public class ReviewHelper {

    public static void requestReview(Activity activity) {
        try {
            ReviewManager manager = ReviewManagerFactory.create(activity);
            manager.requestReviewFlow().addOnCompleteListener(task -> {
                if (task.isSuccessful())
                    manager.launchReviewFlow(activity, task.getResult());
            });
        } catch (Exception ex) {
            LogAppUsage.LogMyAppExceptionSafe(activity, ex);
        }
    }
}
