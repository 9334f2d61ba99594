/*
 * Empty subclass of the platform android.app.Fragment, not AndroidX.
 */
package hk.com.drasalin.fragment;

import android.app.Fragment;

public class BicycleRopeBaseFragment extends Fragment {
}
