// Stand-in for the old Android support library's FragmentActivity, which Glide 3 names in its
// overloads and instanceof checks. The app uses AndroidX, so nothing is ever of this type.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
