// Stand-in for Facebook Audience Network's full-screen ad activity: an empty Activity, as no ad
// is ever shown here.
package com.facebook.ads;

import android.app.Activity;

public class InterstitialAdActivity extends Activity {
}
