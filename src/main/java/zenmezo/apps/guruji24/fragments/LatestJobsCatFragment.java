/*
 * Shows a fixed list of three job categories and opens LatestJobsFragment for the one chosen.
 * initBasic fills the list and the adapter. A row's start button writes the 1-based row position
 * into the static jobId and then swaps the screen. LatestJobsFragment reads that static field to
 * build its request, so jobId must be set before that fragment's view is created. onResume marks
 * the latest-jobs tab in HomeActivity's bottom navigation each time this fragment becomes visible.
 */
package zenmezo.apps.guruji24.fragments;

import zenmezo.apps.guruji24.R;
import zenmezo.apps.guruji24.activities.HomeActivity;
import zenmezo.apps.guruji24.adapters.GenericAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Objects;

public class LatestJobsCatFragment extends Fragment {
    private Context context;
    private LinearLayout llSearchView;
    private RecyclerView rvLatestJobsList;
    private SwipeRefreshLayout swipeToRefresh;
    /**
     * Shared with LatestJobsFragment, it holds the tapped category as a string: "1" for
     * Government, "2" for OJAS, "3" for Corporate. It keeps its last value until another row is
     * tapped.
     */
    public static String jobId;

    private ArrayList<String> latestJobsCategoryList;

    public LatestJobsCatFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_common, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initBasic(view);
        eventManagement();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Touches HomeActivity's static navigation view. If that view is not set yet, the
        // exception is swallowed and the tab state stays unchanged.
        try {
            HomeActivity.selectedTabId = R.id.navigation_latest_jobs_cat;
            HomeActivity.navigation.setSelected(true);
            HomeActivity.navigation.getMenu().findItem(R.id.navigation_latest_jobs_cat).setChecked(true);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void initBasic(View view) {
        context = getActivity();

        // Marks this as a top-level screen. loadFragment sets the flag to true when it opens the
        // job list.
        HomeActivity.isNestedFragment = false;

        llSearchView = view.findViewById(R.id.llSearchView);
        rvLatestJobsList = view.findViewById(R.id.rvListing);
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh);
        // The shared fragment_tab_common layout contains a search bar, which is hidden here
        // because three fixed entries need no filtering.
        llSearchView.setVisibility(View.GONE);

        latestJobsCategoryList = new ArrayList<>();
        // The order matters, because the row position plus one is sent as the category id.
        latestJobsCategoryList.add("Government");
        latestJobsCategoryList.add("OJAS");
        latestJobsCategoryList.add("Corporate");

        rvLatestJobsList.setAdapter(categoryAdapter(latestJobsCategoryList));
        rvLatestJobsList.setLayoutManager(new LinearLayoutManager(context));
        rvLatestJobsList.setHasFixedSize(true);
    }

    private void eventManagement() {
        // The fixed list has nothing to reload, so a refresh only stops the spinner.
        swipeToRefresh.setOnRefreshListener(() -> {
            swipeToRefresh.setRefreshing(false);
        });
    }

    @SuppressWarnings("unchecked")
    private GenericAdapter categoryAdapter(ArrayList<String> list) {
        return new GenericAdapter(context, list) {
            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(context).inflate(R.layout.row_latest_job_cat, parent, false);
                return new ItemViewHolder(view);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder holder, Object data) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.jobs));
                // The label comes from the holder's current adapter position, not from the data
                // argument, and so does the id in the click handler.
                itemViewHolder.tvExamName.setText(list.get(holder.getAdapterPosition()));
                itemViewHolder.tvStartTest.setOnClickListener(view -> {
                    // Example: tapping the third row, Corporate, gives position 2 and jobId "3".
                    jobId = holder.getAdapterPosition() + 1 + "";
                    loadFragment(new LatestJobsFragment());
                });
            }
        };
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivIcon;
        private TextView tvExamName;
        private TextView tvStartTest;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvExamName = itemView.findViewById(R.id.tvExamName);
            tvStartTest = itemView.findViewById(R.id.tvStartTest);
        }
    }

    private void loadFragment(Fragment fragment) {
        try {
            String backStackName = fragment.getClass().getName();
            FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
            // If a back stack entry named after the fragment's class exists, the entries above it
            // are popped, and with flag 0 that entry stays. Otherwise the container content is
            // replaced, and that transaction is not added to the back stack.
            boolean isPopped = fragmentManager.popBackStackImmediate(backStackName, 0);
            if (!isPopped) {
                HomeActivity.isNestedFragment = true;
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, fragment);
                transaction.commit();
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }
}
