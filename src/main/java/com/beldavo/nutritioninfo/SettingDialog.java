/*
 * Builds the app's settings and prompt dialogs as five static DialogFragment subclasses, each with
 * a newInstance factory and an onCreateDialog that assembles an AlertDialog. The chart, history
 * and fiber dialogs read their current state from the default SharedPreferences, write the user's
 * choice back with apply, and then call into the hosting MainActivity to redraw charts or resync.
 * The donate and permission dialogs only launch an ACTION_VIEW intent for a URL.
 */
package com.beldavo.nutritioninfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.NumberPicker;

import com.beldavo.nutrition.utility.Globals;

/**
 * Holds no state of its own; the nested fragments are static so the framework can re-create them
 * after a configuration change without an outer instance.
 */
public class SettingDialog {

	public static class ChartFragment extends DialogFragment {
		
		/**
		 * Passes no arguments bundle, because the dialog reads everything it needs from
		 * preferences when it is built.
		 */
		static ChartFragment newInstance() {
			return new ChartFragment();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// setup shared-preference and get chart_selected subset array
			final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// The order here must match the entries of R.array.chart_items and the case indexes in
			// the Set handler. For example, index 5 is sodium, which defaults to false like water,
			// while the first five default to true.
			final boolean[] selected = new boolean[]{
				sharedPreferences.getBoolean("CHART_SELECTED_CALORIES", true),
				sharedPreferences.getBoolean("CHART_SELECTED_CARBS", true),
				sharedPreferences.getBoolean("CHART_SELECTED_FAT", true),
				sharedPreferences.getBoolean("CHART_SELECTED_FIBER", true),
				sharedPreferences.getBoolean("CHART_SELECTED_PROTEIN", true),
				sharedPreferences.getBoolean("CHART_SELECTED_SODIUM", false),
				sharedPreferences.getBoolean("CHART_SELECTED_WATER", false)
			};
			// build charts dialog
			return new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_menu_view)
				.setTitle("Chart Configuration")
				.setMultiChoiceItems(R.array.chart_items, selected, new DialogInterface.OnMultiChoiceClickListener() {
					// Only the local array changes while boxes are toggled, so nothing is
					// persisted until Set is pressed and Cancel discards the edits.
					public void onClick(DialogInterface dialog, int which, boolean isChecked) { selected[which] = isChecked; }
				})
				.setPositiveButton("Set", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Maps each array index to its preference key and writes it with its own
						// edit and apply. For example, unchecking fat sets selected[2] to false,
						// and case 2 stores CHART_SELECTED_FAT as false.
						for (int i=0; i < selected.length; i++) {
							switch (i) {
							case 0: sharedPreferences.edit().putBoolean("CHART_SELECTED_CALORIES", selected[i]).apply(); break;
							case 1: sharedPreferences.edit().putBoolean("CHART_SELECTED_CARBS", selected[i]).apply(); break;
							case 2: sharedPreferences.edit().putBoolean("CHART_SELECTED_FAT", selected[i]).apply(); break;
							case 3: sharedPreferences.edit().putBoolean("CHART_SELECTED_FIBER", selected[i]).apply(); break;
							case 4: sharedPreferences.edit().putBoolean("CHART_SELECTED_PROTEIN", selected[i]).apply(); break;
							case 5: sharedPreferences.edit().putBoolean("CHART_SELECTED_SODIUM", selected[i]).apply(); break;
							case 6: sharedPreferences.edit().putBoolean("CHART_SELECTED_WATER", selected[i]).apply(); break;
							}
						}
						((MainActivity)getActivity()).updateCharts(); //update the charts
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					// An empty listener still shows the button, and the dialog dismisses itself
					// when it is tapped.
					public void onClick(DialogInterface dialog, int whichButton) {}
				}).create();
		}
	}
	
	public static class DateWindowFragment extends DialogFragment {
		
		static DateWindowFragment newInstance() {
			return new DateWindowFragment();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// setup shared-preference and the number picker
			final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			final NumberPicker numberPicker = new NumberPicker(getActivity());
			// Lets the user choose a history window of 1 to 7. The bounds are set before the saved
			// value so the picker opens on the stored count.
			numberPicker.setMinValue(1);
			numberPicker.setMaxValue(7);
			numberPicker.setValue(sharedPreferences.getInt(Globals.DATE_WINDOW_VALUE_KEY, Globals.DATE_WINDOW_VALUE_DEFAULT));
			// build date dialog
			return new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_menu_week)
				.setTitle("History Configuration")
				.setView(numberPicker)
				.setPositiveButton("Set", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The value is written before sync is called. apply updates the in-memory
						// preferences at once, so a later read through the same SharedPreferences
						// sees the new value.
						sharedPreferences.edit().putInt(Globals.DATE_WINDOW_VALUE_KEY, numberPicker.getValue()).apply(); //save the numberpicker value to preferences
						((MainActivity)getActivity()).sync(); //synchronize
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {}
				}).create();
		}
	}
	
	public static class DonateFragment extends DialogFragment {
		
		static DonateFragment newInstance() {
			return new DonateFragment();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// build donate dialog
			return new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_menu_share)
				.setTitle("Donate")
				.setMessage("Please support this application by purchasing the paid version of the app!")
				.setPositiveButton("Support!", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The market scheme hands the listing to whichever installed app handles
						// it. startActivity throws ActivityNotFoundException if none does.
						String url = "market://details?id=com.example.nutritioninfo";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}
				})
				.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {}
				}).create();
		}
	}
	
	public static class FiberFragment extends DialogFragment {
		
		static FiberFragment newInstance() {
			return new FiberFragment();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// setup shared-preferences and find whether we are using fiber value
			final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			final String aid;
			// The padding around the word lets the message read either "currently subtracting" or
			// "currently not subtracting".
			if (sharedPreferences.getBoolean("SUB_FIBER", false))
				aid = " ";
			else
				aid = " not ";
			// build fiber dialog
			return new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_menu_close_clear_cancel)
				.setTitle("Subtract Fiber")
				.setMessage("Subtract dietary fiber from carbs?\nYou are currently" + aid + "subtracting fiber.")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Both buttons write the flag explicitly and refresh the charts, so the
						// stored setting and the charts agree after either choice.
						sharedPreferences.edit().putBoolean("SUB_FIBER", true).apply();
						((MainActivity)getActivity()).updateCharts();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						sharedPreferences.edit().putBoolean("SUB_FIBER", false).apply();
						((MainActivity)getActivity()).updateCharts();
					}
				}).create();
		}
	}
	
	public static class AuthenticationFragment extends DialogFragment {
		
		static AuthenticationFragment newInstance() {
			return new AuthenticationFragment();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Has only a positive button, but the dialog stays cancelable, so the back key can
			// still dismiss it without granting permission.
			return new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_secure)
				.setTitle("Fitbit Permission")
				.setMessage("Fitbit food log permission is required every 30 days.\n\nNote: After permission is granted please select the nutrition information application to view your data.")
				.setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Uses the OAuth 2.0 implicit grant: response_type=token asks for the
						// access token to come back directly in the redirect, scoped to nutrition
						// data. expires_in passes the requested token lifetime.
						String url = "https://www.fitbit.com/oauth2/authorize?response_type=token&client_id=" + Globals.APPLICATION_CLIENT_ID + "&scope=nutrition&expires_in=" + Globals.APPLICATION_EXPIRE_HINT;
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}
				}).create();
		}
	}
}
