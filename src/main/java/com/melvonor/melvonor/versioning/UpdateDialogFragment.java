/*
 * Shows an update prompt whose update button opens the store details page for the package id. The
 * arguments travel in a Bundle, so they are still there after the fragment is recreated. When the
 * host is a DialogActivity, it is finished once the dialog's view is destroyed.
 */
package com.melvonor.melvonor.versioning;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melvonor.melvonor.DialogActivity;
import com.melvonor.appschov2.escrennes.R;

public class UpdateDialogFragment extends DialogFragment {

	/**
	 * appId is appended to a market details link as the package id; cancelable false removes
	 * the later button and blocks dismissal.
	 */
	public static UpdateDialogFragment newInstance(String appId, boolean cancelable) {
		Bundle args = new Bundle();
		args.putString("UPDATE_URL", appId);
		args.putBoolean("CANCELABLE", cancelable);

		UpdateDialogFragment dialog = new UpdateDialogFragment();
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public void onDestroyView() {
		if (getActivity() instanceof DialogActivity) {
			getActivity().finish();
		}

		super.onDestroyView();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		String appId = getArguments().getString("UPDATE_URL");
		// Defaults to true when the argument is missing.
		boolean cancelable = getArguments().getBoolean("CANCELABLE", true);

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
			.setTitle(R.string.update_title)
			.setMessage(R.string.update_content)
			.setPositiveButton(R.string.button_update, (dialog, id) -> {
				Intent resultIntent = new Intent(Intent.ACTION_VIEW);
				resultIntent.setData(Uri.parse("market://details?id=" + appId));
				// NEW_TASK lets the start succeed even when getContext() is not an Activity.
				resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(resultIntent);
			});

		if (cancelable) {
			builder.setNegativeButton(R.string.button_update_later, (dialog, id) -> dialog.dismiss());
		} else {
			// The fragment's own setCancelable is what DialogFragment applies to its dialog, so
			// with both calls made, neither back nor an outside tap can dismiss it.
			builder.setCancelable(false);
			setCancelable(false);
		}

		return builder.create();
	}
}
