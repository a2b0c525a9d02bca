package lk.ezsoft.simsdirectorapp.UI.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import lk.ezsoft.simsdirectorapp.Utils.References;

/**
 * Asks for the owner when signing in finds no stored distributor. The owner is stored, lower
 * case, in the preferences and the References singleton, and the login screen is rebuilt so that
 * signing in goes on with it.
 */
public class OwnerDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText txtOwner = new EditText(getContext());
        txtOwner.setHint("Owner");
        return new AlertDialog.Builder(requireContext())
                .setTitle("Enter owner")
                .setView(txtOwner)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Trimmed and lower-cased, so " Sunrise " and "sunrise" store the same owner.
                    String owner = txtOwner.getText().toString().trim().toLowerCase();
                    // An empty entry just closes the dialog. Nothing is stored and the screen is
                    // not rebuilt.
                    if (owner.isEmpty()) {
                        return;
                    }
                    // commit writes before returning, so the value is stored before recreate
                    // rebuilds the screen.
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                            .putString("distributor", owner).commit();
                    References.getInstance(getContext()).DISTRIBUTOR = owner;
                    requireActivity().recreate();
                })
                .create();
    }
}
