/*
 * Shows a show's cast in a vertical list. initViews sets up the RecyclerView from onCreateView,
 * and onViewCreated reads the show id argument. If the id is present it starts an asynchronous
 * Retrofit request, and the returned list is wrapped in a new CastAdapter.
 */
package com.zenlanex.mytvepisode.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlanex.mytvepisode.Api;
import com.zenlanex.mytvepisode.BaseFragment;
import com.zenlanex.mytvepisode.MainActivity;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.RestClient;
import com.zenlanex.mytvepisode.adapter.CastAdapter;
import com.zenlanex.mytvepisode.model.Cast;
import com.zenlanex.mytvepisode.util.Constants;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowDetailCastFragment extends BaseFragment {

    private final static String TAG = "ShowDetailCastFragment";
    RecyclerView castRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstances) {
        mainLayout = inflater.inflate(R.layout.fragment_show_detail_cast, container, false);
        initViews();
        return mainLayout;
    }

    @Override
    protected void initViews() {
        castRecyclerView = mainLayout.findViewById(R.id.castRecyclerView);
        // The list's own size does not change with its content, so RecyclerView can skip
        // re-measuring on item changes.
        castRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        castRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        // When the arguments or the id key are missing, no request is made and the list stays
        // empty.
        if (bundle != null) {
            if (bundle.containsKey(Constants.ARG_SHOW_ID)) {
                int showId = bundle.getInt(Constants.ARG_SHOW_ID);
                callCastService(showId);
            }
        }
    }

    private void callCastService(int showId) {
        Call<List<Cast>> castServiceCall = RestClient.get().create(Api.class).getCastByShowId(showId);
        // enqueue runs the request in the background; on Android Retrofit delivers the callbacks
        // on the main thread, so setData can touch the RecyclerView directly.
        castServiceCall.enqueue(new Callback<List<Cast>>() {
            @Override
            public void onResponse(Call<List<Cast>> call, Response<List<Cast>> response) {
                // Called for any HTTP response, not only successful ones; the body is handed to
                // the adapter as returned.
                setData(response.body());
            }

            @Override
            public void onFailure(Call<List<Cast>> call, Throwable t) {
                // Network and parse failures are only logged, and the list stays as it was.
                Log.e(TAG, t.toString());
            }
        });
    }

    private void setData(List<Cast> castList) {
        // Each response builds a fresh adapter; the host context is cast to MainActivity, so this
        // fragment must be hosted there.
        CastAdapter castAdapter = new CastAdapter(castList, (MainActivity) getContext());
        castRecyclerView.setAdapter(castAdapter);
    }
}
