/*
 * Loads the album list for a FolderPhotoFragment on a worker thread and stores it in the fragment.
 * It then builds a FolderPhotoAdapter on the UI thread, gives it the fragment's listener and
 * attaches it to the fragment's RecyclerView.
 */
package com.draravan.m.feature.imageviewer;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.draravan.m.view.PhotoPicker.PhotoLoader;
import com.app.common.util.ActivityUtil;

class AlbumLoader implements Runnable {
	final FolderPhotoFragment fragment;

	AlbumLoader(FolderPhotoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		Activity activity = this.fragment.getActivity();
		// If ActivityUtil.isAlive rejects the activity, no albums are loaded and nothing is posted
		// to the UI thread.
		if (!ActivityUtil.isAlive(activity)) {
			return;
		}

		// The albums are stored before posting, so the UI-thread block can read them back through
		// getAlbums.
		FolderPhotoFragment.setAlbums(this.fragment, PhotoLoader.getAlbums(activity));
		activity.runOnUiThread(() -> {

			FolderPhotoFragment.setAdapter(fragment, new FolderPhotoAdapter(fragment.getActivity(),
					FolderPhotoFragment.getAlbums(fragment)));
			FolderPhotoFragment.getAdapter(fragment).setListener(FolderPhotoFragment.getListener(fragment));
			LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getActivity());
			// recyclerView is set in onCreateView before that method starts this task, so it is
			// set by the time this runs.
			fragment.recyclerView.setLayoutManager(layoutManager);
			fragment.recyclerView.setAdapter(FolderPhotoFragment.getAdapter(fragment));
		});
	}
}
