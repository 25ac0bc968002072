/*
 * Loads the job postings for the category chosen in LatestJobsCatFragment and shows them in a
 * searchable list whose rows open the job's URL in WebViewActivity. initBasic binds the views and
 * starts the request. Its success callback parses the JSON with Gson, fills two lists and installs
 * the adapter. jobListArrayList is the list the adapter reads, and filter and the cancel button
 * edit it in place. jobListArrayListSearch is an unchanged copy of the full response that is used
 * to refill it. Pull-to-refresh clears the search text and repeats the request.
 */
package zenmezo.apps.guruji24.fragments;

import zenmezo.apps.guruji24.R;
import zenmezo.apps.guruji24.activities.HomeActivity;
import zenmezo.apps.guruji24.activities.WebViewActivity;
import zenmezo.apps.guruji24.adapters.GenericAdapter;
import zenmezo.apps.guruji24.utilities.Constants;
import zenmezo.apps.guruji24.utilities.Functions;
import zenmezo.apps.guruji24.webApi.ApiCalling;
import zenmezo.apps.guruji24.webApi.RetrofitClient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.guruji.LatestJobs.JobList;
import com.guruji.LatestJobs.LatestJobsRes;

import java.util.ArrayList;
import java.util.Locale;

public class LatestJobsFragment extends Fragment {
    private Context context;
    private EditText etSearch;
    private ImageView ivCancel;
    private LinearLayout noDataFound;
    private RecyclerView rvLatestJobsList;
    private GenericAdapter latestJobAdapter;
    private SwipeRefreshLayout swipeToRefresh;

    /**
     * The displayed list. The adapter's bind code reads this same object, so filtering clears and
     * refills it in place instead of assigning a new list.
     */
    private ArrayList<JobList> jobListArrayList;
    /**
     * A full copy of the last response. It stays empty when the response had no jobs, which keeps
     * the search listener from filtering.
     */
    private ArrayList<JobList> jobListArrayListSearch;

    public LatestJobsFragment() {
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
        try {
            // This is the same tab as the category screen, so the bottom navigation still shows
            // latest jobs while this nested list is open.
            HomeActivity.selectedTabId = R.id.navigation_latest_jobs_cat;
            HomeActivity.navigation.setSelected(true);
            HomeActivity.navigation.getMenu().findItem(R.id.navigation_latest_jobs_cat).setChecked(true);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void initBasic(View view) {
        context = getActivity();

        rvLatestJobsList = view.findViewById(R.id.rvListing);
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh);
        etSearch = view.findViewById(R.id.etSearch);
        ivCancel = view.findViewById(R.id.ivCancel);
        noDataFound = view.findViewById(R.id.noDataFound);

        // The request is made during view creation, so a recreated view fetches again.
        apiCallLatestJobs();
    }

    private void eventManagement() {
        swipeToRefresh.setOnRefreshListener(() -> {
            swipeToRefresh.setRefreshing(false);
            // Clearing the search text fires onTextChanged, which restores the full list from the
            // old copy before the new response replaces both lists.
            etSearch.setText("");
            apiCallLatestJobs();
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before the first successful response, or after an empty one, typing changes
                // nothing: no cancel icon appears and no filtering happens.
                if (jobListArrayListSearch != null && jobListArrayListSearch.size() > 0) {
                    if (s.length() == 0) {
                        ivCancel.setVisibility(View.GONE);
                    } else {
                        ivCancel.setVisibility(View.VISIBLE);
                    }
                    filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the full list. Clearing the text then triggers onTextChanged, whose
                // filter with an empty query refills the list again and notifies the adapter.
                jobListArrayList.clear();
                jobListArrayList.addAll(jobListArrayListSearch);
                etSearch.setText("");
                ivCancel.setVisibility(View.GONE);
                Functions.hideKeyboard(getActivity());
            }
        });
    }

    @SuppressWarnings("unchecked")
    private GenericAdapter jobAdapter(ArrayList<JobList> jobListArrayList) {
        // The anonymous adapter captures the list passed in. It is kept in latestJobAdapter so
        // that filter can call notifyDataSetChanged on it.
        latestJobAdapter = new GenericAdapter(context, jobListArrayList) {

            @Override
            public RecyclerView.ViewHolder setViewHolder(@NonNull ViewGroup parent) {
                View view = LayoutInflater.from(context).inflate(R.layout.row_item, parent, false);
                return new ItemViewHolder(view);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder viewHolder, Object data) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
                // Reads the list by adapter position, not the data argument, so after a filter the
                // row shows the filtered entry at that position.
                JobList jobList = jobListArrayList.get(viewHolder.getAdapterPosition());
                itemViewHolder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.jobs));
                itemViewHolder.tvStartTest.setText(getString(R.string.view_detail));
                itemViewHolder.tvExamName.setText(jobList.getTitle());
                // The row text is the total_vacancy string, a space, and then the job's vacancy
                // value.
                itemViewHolder.tvQuestions.setText(getString(R.string.total_vacancy) + " " + jobList.getTotal_Vacancy());
                itemViewHolder.tvStartTest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stores the tapped job's URL in the static Constants.LOAD_URL just before
                        // starting WebViewActivity; no intent extra carries it.
                        Constants.LOAD_URL = jobList.getUrl();
                        context.startActivity(new Intent(context, WebViewActivity.class));
                        Functions.nextAnim(context);
                    }
                });

            }
        };
        return latestJobAdapter;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivIcon;
        private TextView tvExamName, tvQuestions;
        private TextView tvStartTest;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvExamName = itemView.findViewById(R.id.tvExamName);
            tvQuestions = itemView.findViewById(R.id.tvQuestions);
            tvStartTest = itemView.findViewById(R.id.tvStartTest);
        }
    }

    private void apiCallLatestJobs() {
        try {
            // The path ends with the static category id, so jobId "2" sends the request to
            // GPlus/LatestJobs/2. If no category was chosen yet, string concatenation appends
            // "null".
            ApiCalling.makeApiCall(context, "GPlus/LatestJobs/" + LatestJobsCatFragment.jobId, "GET", RetrofitClient.makeHeaderValue(context), new Object(), true, new ApiCalling.ApiSuccessInterface() {
                @Override
                public void onSuccess(int resCode, String resMsg, String response) {
                    if (resCode == 200) {
                        try {
                            Functions.log(context, "fragment");
                            LatestJobsRes res = new Gson().fromJson(response, LatestJobsRes.class);

                            // Every 200 response replaces both lists, so results from an earlier
                            // request or filter are dropped.
                            jobListArrayList = new ArrayList<>();
                            jobListArrayListSearch = new ArrayList<>();

                            // Nothing happens unless resCode is 200; an empty or missing job
                            // list shows the no-data view.
                            if (res.getJobList() != null && res.getJobList().size() > 0) {
                                noDataFound.setVisibility(View.GONE);
                                rvLatestJobsList.setVisibility(View.VISIBLE);
                                // The displayed list becomes the parsed list object itself and the
                                // copy gets the same entries, so later filtering edits the parsed
                                // list and not the copy.
                                jobListArrayList = (ArrayList<JobList>) res.getJobList();
                                jobListArrayListSearch.addAll(jobListArrayList);
                                // A new adapter wraps the new list each time, and latestJobAdapter
                                // points to it for filter.
                                rvLatestJobsList.setAdapter(jobAdapter(jobListArrayList));
                                rvLatestJobsList.setLayoutManager(new LinearLayoutManager(context));
                            } else {
                                noDataFound.setVisibility(View.VISIBLE);
                                rvLatestJobsList.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.getLocalizedMessage();
                            // A parse or view error shows a generic message, and the list views
                            // keep their earlier visibility.
                            Functions.showSnackBar(context, context.getString(R.string.msg_unexpected_error));
                        }
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // Falls back to the generic error text when the failure has no message or an
                    // empty one.
                    Functions.showSnackBar(context, throwable.getMessage() == null || throwable.getMessage().isEmpty() ? context.getString(R.string.msg_unexpected_error) : throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void filter(String charText) {
        try {
            // The query is lowercased with the default locale, and titles use toLowerCase(), which
            // also uses it. Matching is therefore case-insensitive: "clerk" matches "Junior
            // Clerk".
            charText = charText.toLowerCase(Locale.getDefault());
            jobListArrayList.clear();
            // An empty query restores every entry in response order.
            if (charText.length() == 0) {
                jobListArrayList.addAll(jobListArrayListSearch);
            } else {
                for (JobList job : jobListArrayListSearch) {
                    if (job.getTitle().toLowerCase().contains(charText.toLowerCase())) {
                        jobListArrayList.add(job);
                    }
                }
            }
            // Needed because the list was changed in place; without it the RecyclerView keeps
            // showing the rows bound before the change.
            latestJobAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }
}
