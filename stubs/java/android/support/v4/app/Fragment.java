// Stand-in for the old Android support library's Fragment, which Glide 3 names in its
// overloads. The app uses AndroidX, so nothing is ever of this type.
package android.support.v4.app;

public class Fragment {
}
