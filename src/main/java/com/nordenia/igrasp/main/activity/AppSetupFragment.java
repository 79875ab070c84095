/*
 * A fragment that shows one step of the app setup flow. init stores the step's enum ordinal in the
 * arguments. onCreate maps that ordinal back through GAppSetupuStep.values() and asks the host,
 * which must be an AppSetupActivity, for the step's SetupViewable. The view and the IniView call
 * are then delegated to that step object.
 */
package com.nordenia.igrasp.main.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordenia.igrasp.common.GConst;
import com.nordenia.igrasp.intf.SetupViewable;

@SuppressLint("InflateParams")
public class AppSetupFragment extends Fragment
{
	private View layout = null;
	private SetupViewable setupStepable;
	SetupViewable value;
	private AppSetupActivity activity;

	public static Fragment init ( SetupViewable value )
	{
		AppSetupFragment sf = new AppSetupFragment ();

		Bundle args = new Bundle ();
		// Only the ordinal is stored, so the enum constant order must stay the same for
		// values()[ordinal] to return the same step.
		args.putInt ( "value" , value.getStepname ().ordinal () );
		sf.setArguments ( args );

		return sf;
	}

	@Override
	public void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );

		Bundle args = getArguments ();
		activity = (AppSetupActivity) getActivity ();

		if ( args != null )
		{
			// Casts the host to AppSetupActivity and resolves the step through it; without
			// arguments no step is resolved.
			setupStepable = activity.GetSetupable ( GConst.GAppSetupuStep.values ()[ args
					.getInt ( "value" ) ] );
		}
	}

	@Override
	public View onCreateView ( LayoutInflater inflater , ViewGroup container ,
			Bundle savedInstanceState )
	{
		// The layout comes entirely from the step object; the fragment adds nothing of its own.
		layout = setupStepable.getSetupView ( inflater ,
				container , false );

		return layout;
	}

	public void IniView ()
	{
		// Does nothing when no step was resolved.
		if ( setupStepable != null )
		{
			setupStepable.IniView ();
		}
	}
}
