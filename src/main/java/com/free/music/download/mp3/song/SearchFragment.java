/*
 * Runs a track search for the current query and shows the results in a list, with a loading
 * indicator and an empty message. Views are bound in initView, where the adapter is built over the
 * fragment's own tracks list. onViewReady then creates the service and starts the first search,
 * and refresh restarts it from offset 0. Each search clears the lists and enqueues one request,
 * and publishResults appends the answer to the shared list in shuffled order. Both request fields
 * are cancelled when the view is destroyed, after the bindings are cleared.
 */
package com.free.music.download.mp3.song;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.free.music.download.mp3.song.api.ApiKeys;
import com.free.music.download.mp3.song.api.ServiceFactory;
import com.free.music.download.mp3.song.api.TrackService;
import com.free.music.download.mp3.song.model.AudioBean;
import com.free.music.download.mp3.song.model.ResultBean;
import com.free.music.download.mp3.song.model.Track;

import java.util.ArrayList;
import java.util.Collections;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends BaseFragment {
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.error_tv)
    TextView errorTv;
    @BindView(R.id.empty_tv)
    TextView emptyTv;
    @BindView(R.id.loading_pb)
    MaterialProgressBar loadingPb;

    SearchAdapter adapter;

    Call<ResultBean> resultCall;
    Unbinder unbinder;
    TrackService searchApi;

    Call<AudioBean[]> audioCall;

    /**
     * Sent with each request. refresh puts it back to 0, and nothing else here changes it.
     */
    private int offset = 0;

    /**
     * This is the same list the adapter shows, so clearing or filling it changes the rows once the
     * adapter is notified.
     */
    private ArrayList<Track> tracks = new ArrayList<>();
    /**
     * Holds the latest successful answer until publishResults appends it. A failed or unsuccessful
     * answer leaves it empty, since startSearch cleared it.
     */
    private ArrayList<Track> pendingTracks = new ArrayList<>();
    private ArrayList<Track> shuffledTracks = new ArrayList<>();
    private String query = "";
    /**
     * responded and fetchReady together gate publishResults, and startSearch clears both before
     * each new request.
     */
    private boolean responded = false;
    boolean fetchReady = false;

    /**
     * Only stores the query. The next startSearch, from onViewReady or refresh, uses it.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    public void refresh() {
        offset = 0;
        startSearch();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, view);

        // Change animations are turned off so updated rows redraw without the change fade. The
        // cast holds because a RecyclerView's default item animator is a SimpleItemAnimator
        // subclass.
        rv.setLayoutManager(new LinearLayoutManager(activity));
        ((SimpleItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);

        // No item click listener is given, so row clicks use the adapter's own handlers.
        adapter = new SearchAdapter(getActivity(), tracks, null);

        rv.setAdapter(adapter);
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();

        // startSearch calls the service without a null check, so it must be created here before
        // the first search.
        searchApi = ServiceFactory.createService(TrackService.class);

        startSearch();
    }

    private void startSearch() {
        responded = false;
        fetchReady = false;
        // Clearing the shared list empties the visible rows at the next notify. Clearing
        // pendingTracks keeps an old answer from being appended again.
        tracks.clear();
        pendingTracks.clear();
        shuffledTracks.clear();

        loadingPb.setVisibility(View.VISIBLE);
        errorTv.setVisibility(View.GONE);
        emptyTv.setVisibility(View.GONE);

        // An earlier request still in flight is cancelled, so its answer cannot mix in.
        if (resultCall != null) {
            resultCall.cancel();
        }
        resultCall = searchApi.searchTracks(ApiKeys.clientId, 20, query, offset);
        resultCall.enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                responded = true;
                // An answer counts only with a successful HTTP status and a header code of 0.
                // Otherwise pendingTracks stays empty and the empty message shows.
                if (response.isSuccessful() && response.body().headers.getCode() == 0) {
                    pendingTracks = response.body().results;
                }
                publishResults();
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable t) {
                responded = true;
                // A cancelled call comes from onDestroyView or a newer search, so nothing is
                // published.
                if (!call.isCanceled()) {
                    publishResults();
                }
            }
        });
        // Ready once the request is on its way; the answer publishes when it comes.
        fetchReady = true;
    }

    private void publishResults() {
        // Results are shown only once the request has finished and fetching is marked ready
        if (responded && fetchReady) {
            if (loadingPb != null) {
                loadingPb.setVisibility(View.GONE);
            }
            // Example: a first answer of 12 tracks leaves tracks holding those 12 in random order.
            // The next search clears the list before appending again.
            tracks.addAll(pendingTracks);
            Collections.shuffle(tracks);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // The empty message shows whenever nothing arrived, whether from a failure or a real
            // empty result. errorTv stays hidden either way.
            if (tracks.size() == 0 && errorTv != null){
                errorTv.setVisibility(View.GONE);
                emptyTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onVisibleToUser() {
        super.onVisibleToUser();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are cleared first. The cancelled requests then end in onFailure with a
        // cancelled call, which skips publishResults.
        unbinder.unbind();

        if (resultCall != null && !resultCall.isCanceled()) {
            resultCall.cancel();
        }

        if (audioCall != null && !audioCall.isCanceled()) {
            audioCall.cancel();
        }
    }
}
