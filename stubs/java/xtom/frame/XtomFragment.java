/* Stands in for the xtom base library (xtom.frame): a small working replacement written from its callers. */
package xtom.frame;

import android.support.v4.app.Fragment;

public abstract class XtomFragment extends Fragment {
}
