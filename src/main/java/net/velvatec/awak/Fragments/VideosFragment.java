/*
 * Lists videos in a three-column grid fed by a VideosAdapter, with a label shown when the adapter
 * is empty. The adapter is made in onCreateView and reloaded on resume, on the visibility hint and
 * through refresh(). It is shut down in onDestroyView, so each new view gets a fresh adapter.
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

import net.velvatec.awak.Adapters.VideosAdapter;
import net.velvatec.awak.R;

public class VideosFragment extends Fragment {
    private RecyclerView recyclerView;
    private VideosAdapter videosAdapter;
    private TextView error;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rec_videos);
        error = (TextView) view.findViewById(R.id.error);
        recyclerView.setHasFixedSize(true);
        videosAdapter = new VideosAdapter(getActivity());
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(videosAdapter);
        // Checked here and in refresh(); the reloads on resume and on the visibility hint leave the
        // label as it is.
        if (videosAdapter.getItemCount() == 0) {
            error.setVisibility(View.VISIBLE);
        } else {
            error.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView the adapter field is still null, so the reload is skipped.
        if (isVisibleToUser && videosAdapter != null) {
            videosAdapter.refresh();
        }
    }

    /**
     * Relies on onCreateView having set both the adapter and the label.
     */
    public void refresh() {
        videosAdapter.refresh();
        error.setVisibility(videosAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Shuts the adapter down when the view goes away; the next onCreateView replaces it with a
        // new one.
        videosAdapter.shutdown();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        videosAdapter.refresh();
    }
}
