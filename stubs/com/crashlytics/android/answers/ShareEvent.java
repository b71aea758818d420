// Stand-in for the Answers share event (see Answers).
package com.crashlytics.android.answers;

public class ShareEvent {
}
