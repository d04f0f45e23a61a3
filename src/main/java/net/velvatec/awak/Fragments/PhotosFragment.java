/*
 * Lists photos in a three-column grid fed by a PhotosAdapter, with a text label shown instead when
 * the adapter holds no items. onCreateView builds the adapter, and onResume, the visibility hint
 * and refresh() each reload it afterwards.
 */
package net.velvatec.awak.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.velvatec.awak.Adapters.PhotosAdapter;
import net.velvatec.awak.R;

public class PhotosFragment extends Fragment {
	private RecyclerView recyclerView;
	private PhotosAdapter photosAdapter;
	private TextView error;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photos, container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.photos_rec);
		error = (TextView) view.findViewById(R.id.error);
		recyclerView.setHasFixedSize(true);
		RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
		recyclerView.setLayoutManager(gridLayoutManager);
		photosAdapter = new PhotosAdapter(getActivity());
		recyclerView.setAdapter(photosAdapter);
		// The empty-state label reflects the count at view creation; refresh() sets it again, the
		// reloads on resume and on the visibility hint do not.
		if (photosAdapter.getItemCount() == 0) {
			error.setVisibility(View.VISIBLE);
		} else {
			error.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint can arrive before onCreateView has built the adapter, so a null adapter skips
		// the reload.
		if (isVisibleToUser && photosAdapter != null) {
			photosAdapter.refresh();
		}
	}

	/**
	 * Needs onCreateView to have run first, since that method sets both the adapter and the label.
	 */
	public void refresh() {
		photosAdapter.refresh();
		error.setVisibility(photosAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// No null check here, because onResume comes after onCreateView in the fragment lifecycle.
		photosAdapter.refresh();
	}
}
