// A small stand-in for the NiceSpinner library (org.angmarch.views), which Maven Central does not
// serve: only what this app calls.
package org.angmarch.views;

import android.view.View;

public interface OnSpinnerItemSelectedListener {
    void onItemSelected(NiceSpinner parent, View view, int position, long id);
}
