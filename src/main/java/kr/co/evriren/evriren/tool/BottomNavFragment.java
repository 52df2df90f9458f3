/*
 * Bottom sheet dialog that only inflates the bottom_nav_fragment layout. It passes attachToRoot
 * false because the fragment adds the returned view itself, and it keeps no state and wires no
 * listeners.
 */
package kr.co.evriren.evriren.tool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import kr.co.evriren.evriren.R;

/**
 * MainWeb 하단 더보기 메뉴 (Bottom Sheet)
 */
public class BottomNavFragment extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_nav_fragment, container, false);
    }
}
