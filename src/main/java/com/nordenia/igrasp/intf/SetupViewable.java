/*
 * Contract for a view that joins a setup step: it names the step it belongs to, builds its view
 * from an inflater and container, and initializes it.
 */
package com.nordenia.igrasp.intf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordenia.igrasp.common.GConst;

public interface SetupViewable {
    /**
     * 加入到哪个步骤
     */
    GConst.GAppSetupuStep getStepname();

    View getSetupView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot);

    void IniView();
}
