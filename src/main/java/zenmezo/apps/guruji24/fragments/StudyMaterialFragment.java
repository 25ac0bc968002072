/*
 * Fetches a list of study materials from the server, shows it in a RecyclerView, filters it by the
 * text typed in a search box, and reloads it on pull-to-refresh. onViewCreated first binds the
 * views and starts the request in initBasic, then installs the listeners in eventManagement. A
 * successful response fills two lists: one the adapter displays, which filter and the cancel icon
 * refill in place, and a full copy they read from. Tapping a row's button puts its URL in
 * Constants.LOAD_URL and then starts WebViewActivity.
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
import com.guruji.ExamMaterial.ExamMaterialRes;
import com.guruji.ExamMaterial.Materialist;

import java.util.ArrayList;
import java.util.Locale;

public class StudyMaterialFragment extends Fragment {

    private Context context;
    private RecyclerView rvStudyMaterialList;
    private EditText etSearch;
    private ImageView ivCancel;
    private LinearLayout noDataFound;

    /**
     * The list shown on screen; filter and the cancel handler clear and refill this same object
     * rather than replacing it, so the reference captured by the adapter's onBindData keeps seeing
     * the current items.
     */
    private ArrayList<Materialist> materialistArrayList;
    /**
     * The complete result of the last response; it is only read when filtering or cancelling, so
     * it always holds every item, whatever the search text.
     */
    private ArrayList<Materialist> materialistArrayListSearch;
    private GenericAdapter materialistAdapter;
    private SwipeRefreshLayout swipeToRefresh;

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
            // Marks this tab as the selected one in HomeActivity's static navigation state, so the
            // bottom bar matches when the user returns here; any exception from that state is
            // caught and ignored.
            HomeActivity.selectedTabId = R.id.navigation_study_material;
            HomeActivity.navigation.setSelected(true);
            HomeActivity.navigation.getMenu().findItem(R.id.navigation_study_material).setChecked(true);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void initBasic(@NonNull View view) {

        // The host activity is kept as the context because Functions.showSnackBar and
        // Functions.nextAnim cast it to Activity.
        context = getActivity();

        rvStudyMaterialList = view.findViewById(R.id.rvListing);
        etSearch = view.findViewById(R.id.etSearch);
        ivCancel = view.findViewById(R.id.ivCancel);
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh);
        noDataFound = view.findViewById(R.id.noDataFound);

        // The request starts before eventManagement installs the listeners.
        apiCallExamMaterial();
    }

    private void eventManagement() {
        swipeToRefresh.setOnRefreshListener(() -> {
            // The spinner is stopped at once, not when the response arrives; clearing the text
            // fires onTextChanged, which calls filter("") and restores the full list before the
            // reload replaces it.
            swipeToRefresh.setRefreshing(false);
            etSearch.setText("");
            apiCallExamMaterial();
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Until a non-empty response has arrived, typing neither shows the cancel icon nor
                // filters, which also keeps filter away from null lists and a null adapter.
                if (materialistArrayListSearch != null && materialistArrayListSearch.size() > 0) {

                    if (s.length() == 0) {
                        ivCancel.setVisibility(View.GONE);
                    } else {
                        ivCancel.setVisibility(View.VISIBLE);
                    }

                    filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The restore here does not notify the adapter; that happens when setText("")
                // below fires onTextChanged, which calls filter("") and notifies it.
                materialistArrayList.clear();
                materialistArrayList.addAll(materialistArrayListSearch);
                etSearch.setText("");
                ivCancel.setVisibility(View.GONE);
                Functions.hideKeyboard(getActivity());
            }
        });
    }

    /**
     * Builds a new adapter over the given list on each successful response; each bind looks its
     * item up in that list by adapter position.
     */
    private GenericAdapter materialAdapter(ArrayList<Materialist> materialistArrayList) {

        materialistAdapter = new GenericAdapter(context, materialistArrayList) {

            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                View view = LayoutInflater.from(context).inflate(R.layout.row_item, parent, false);
                return new ItemViewHolder(view);
            }

            @Override
            public void onBindData(@NonNull RecyclerView.ViewHolder holder, Object object) {

                ItemViewHolder rHolder = (ItemViewHolder) holder;
                Materialist materialist = materialistArrayList.get(holder.getAdapterPosition());

                rHolder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.study));
                rHolder.tvStartTest.setText(getString(R.string.view_detail));

                rHolder.tvExamName.setText(materialist.getMaterialText());
                rHolder.tvQuestions.setText(materialist.getMaterialDate());

                rHolder.tvStartTest.setOnClickListener(v -> {

                    // The URL is passed through the static Constants.LOAD_URL, so it must be set
                    // before the activity is started.
                    Constants.LOAD_URL = materialist.getUrl();
                    context.startActivity(new Intent(context, WebViewActivity.class));
                    Functions.nextAnim(context);
                });
            }
        };

        return materialistAdapter;
    }

    /**
     * Requests the study materials with a GET on "GPlus/ExamMaterial", using the headers from
     * RetrofitClient; if the call throws, the exception is caught and nothing is shown.
     */
    private void apiCallExamMaterial() {

        try {

            ApiCalling.makeApiCall(context, "GPlus/ExamMaterial", "GET",
                    RetrofitClient.makeHeaderValue(context), new Object(), true, new ApiCalling.ApiSuccessInterface() {
                        @Override
                        public void onSuccess(int responseCode, String status, String body) {

                            try {
                                // A body that cannot be parsed lands in the catch below, which
                                // shows the general error text.
                                ExamMaterialRes examMaterialRes = new Gson().fromJson(body, ExamMaterialRes.class);

                                // Both lists are replaced on every response, so an empty response
                                // leaves them empty and the search guard then blocks filtering.
                                materialistArrayList = new ArrayList<>();
                                materialistArrayListSearch = new ArrayList<>();

                                if (examMaterialRes.getMaterialist() != null && examMaterialRes.getMaterialist().size() > 0) {
                                    noDataFound.setVisibility(View.GONE);
                                    rvStudyMaterialList.setVisibility(View.VISIBLE);

                                    // The response list itself becomes the display list, while the
                                    // search copy is a separate ArrayList with the same elements,
                                    // so filtering the display list never shrinks the copy.
                                    materialistArrayList = (ArrayList<Materialist>) examMaterialRes.getMaterialist();
                                    materialistArrayListSearch.addAll(materialistArrayList);
                                    rvStudyMaterialList.setAdapter(materialAdapter(materialistArrayList));
                                    rvStudyMaterialList.setLayoutManager(new LinearLayoutManager(context));

                                } else {
                                    noDataFound.setVisibility(View.VISIBLE);
                                    rvStudyMaterialList.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                e.getLocalizedMessage();
                                Functions.showSnackBar(context, context.getString(R.string.msg_unexpected_error));
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // Falls back to the general error text when the failure has no
                            // message, or an empty one.
                            Functions.showSnackBar(context, (t.getMessage() == null || t.getMessage().isEmpty() ? context.getString(R.string.msg_unexpected_error) : t.getMessage()));
                        }
                    });

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Holds the views of one row_item row: tvExamName shows the material text, tvQuestions its
     * date, and tvStartTest serves as the "view detail" button.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivIcon;
        private TextView tvExamName, tvQuestions, tvStartTest;

        ItemViewHolder(View view) {
            super(view);

            ivIcon = view.findViewById(R.id.ivIcon);
            tvExamName = view.findViewById(R.id.tvExamName);
            tvQuestions = view.findViewById(R.id.tvQuestions);
            tvStartTest = view.findViewById(R.id.tvStartTest);
        }
    }

    /**
     * Refills the display list from the full copy with a case-insensitive substring match on the
     * material text; for example, with items "Algebra Notes" and "History" the text "AL" becomes
     * "al" and only "Algebra Notes" stays, while empty text restores every item, and the adapter
     * is then redrawn in full.
     */
    private void filter(String text) {

        text = text.toLowerCase(Locale.getDefault());

        materialistArrayList.clear();

        if (text.length() == 0) {
            materialistArrayList.addAll(materialistArrayListSearch);
        } else {
            for (Materialist material : materialistArrayListSearch) {

                if (material.getMaterialText().toLowerCase().contains(text.toLowerCase())) {
                    materialistArrayList.add(material);
                }
            }
        }
        materialistAdapter.notifyDataSetChanged();
    }

}
