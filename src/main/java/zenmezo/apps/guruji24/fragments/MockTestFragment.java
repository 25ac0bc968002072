/*
 * Fetches the student's exams from GPlus/Exams/ followed by the email or mobile stored in shared
 * preferences, and lists each exam name in a RecyclerView. A start tap posts the exam ID to
 * GPlus/ExamCount and opens the exam URL in WebViewActivity. One list is displayed and refiltered
 * in place while a second keeps the full copy for search and restore. Pull-to-refresh clears the
 * search and fetches again, building a new adapter. On resume it marks the mock-test tab as
 * checked in HomeActivity's static bottom navigation.
 */
package zenmezo.apps.guruji24.fragments;

import zenmezo.apps.guruji24.R;
import zenmezo.apps.guruji24.activities.HomeActivity;
import zenmezo.apps.guruji24.activities.WebViewActivity;
import zenmezo.apps.guruji24.adapters.GenericAdapter;
import zenmezo.apps.guruji24.models.ExamCountReq;
import zenmezo.apps.guruji24.utilities.Constants;
import zenmezo.apps.guruji24.utilities.Functions;
import zenmezo.apps.guruji24.utilities.MySharedPreference;
import zenmezo.apps.guruji24.webApi.ApiCalling;
import zenmezo.apps.guruji24.webApi.RetrofitClient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.guruji.Exams.ExamList;
import com.guruji.Exams.ExamsRes;

import java.util.ArrayList;
import java.util.Locale;

public class MockTestFragment extends Fragment {

  private RecyclerView rvMockList;
  private GenericAdapter examAdapter;
  private Context context;
  private SwipeRefreshLayout swipeToRefresh;
  /**
   * The list the adapter shows; filter clears and refills it in place, and onBindData reads rows
   * from this field by position.
   */
  private ArrayList<ExamList> examListArrayList;
  /**
   * Unfiltered copy of the last non-empty response, null before the first successful fetch and
   * empty after an empty one.
   */
  private ArrayList<ExamList> examListArrayListSearch;
  private EditText etSearch;
  private ImageView ivCancel;
  private LinearLayout noDataFound;

  public MockTestFragment() {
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


    // Exceptions from the static navigation state, such as an unset HomeActivity.navigation, are
    // caught and their message discarded.
    try {

      HomeActivity.selectedTabId = R.id.navigation_mock_test;
      HomeActivity.navigation.setSelected(true);
      HomeActivity.navigation.getMenu().findItem(R.id.navigation_mock_test).setChecked(true);

    } catch (Exception e) {
      e.getLocalizedMessage();
    }
  }

  private void initBasic(View view) {
    // Set before apiCallExams, which needs it to read the stored email or mobile and to make the
    // request.
    context = getActivity();
    rvMockList = view.findViewById(R.id.rvListing);
    etSearch = view.findViewById(R.id.etSearch);
    ivCancel = view.findViewById(R.id.ivCancel);
    swipeToRefresh = view.findViewById(R.id.swipeToRefresh);
    noDataFound = view.findViewById(R.id.noDataFound);
    apiCallExams();
  }

  private void eventManagement() {
    swipeToRefresh.setOnRefreshListener(() -> {
      // The spinner is hidden immediately, not when the fetch completes. Clearing non-empty search
      // text lets the watcher hide the cancel icon and restore the full list first.
      swipeToRefresh.setRefreshing(false);
      etSearch.setText("");
      apiCallExams();
    });

    etSearch.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Until a fetch returns at least one exam, the full copy is null or empty and typing has
        // no effect.
        if (examListArrayListSearch != null && examListArrayListSearch.size() > 0) {

          if (s.length() == 0) {
            ivCancel.setVisibility(ViewStub.GONE);
          } else {
            ivCancel.setVisibility(ViewStub.VISIBLE);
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
      public void onClick(View view) {
        // Restores the full list without notifying; the following setText on non-empty text fires
        // the watcher, whose filter call refills the list and notifies the adapter.
        examListArrayList.clear();
        examListArrayList.addAll(examListArrayListSearch);
        etSearch.setText("");
        ivCancel.setVisibility(ViewStub.GONE);
        Functions.hideKeyboard(getActivity());
      }
    });
  }

  /**
   * Unlike the news adapter, onBindData reads the field examListArrayList, not the parameter. Both
   * point at the same list until the next fetch replaces the field and builds a new adapter.
   */
  private GenericAdapter mockAdapter(ArrayList<ExamList> examList) {
    examAdapter = new GenericAdapter(context, examList) {
      @Override
      public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_item, parent, false);
        return new ItemViewHolder(view);
      }

      @Override
      public void onBindData(RecyclerView.ViewHolder viewHolder, Object item) {
        ItemViewHolder itemView = (ItemViewHolder) viewHolder;
        ExamList exam = examListArrayList.get(viewHolder.getAdapterPosition());
        itemView.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mock));
        itemView.tvExamName.setText(exam.getExamName());
        itemView.tvQuestions.setVisibility(View.GONE);
        // The question count is still written into tvQuestions, although that view is hidden for
        // every row.
        itemView.tvQuestions.setText(getString(R.string.total_questions) + " " + exam.getNumberOfQuestions());

        itemView.tvStartTest.setOnClickListener(v -> {

          // The count POST is started and the web view opened straight after it, without waiting
          // for the count result.
          apiExamsCount(exam.getExamId().toString());

          // The Intent carries no extras; the exam URL is placed in the static Constants.LOAD_URL
          // just before the activity starts.
          Constants.LOAD_URL = exam.getExamURL();
          startActivity(new Intent(context, WebViewActivity.class));
          Functions.nextAnim(context);
        });
      }
    };
    return examAdapter;
  }

  private void apiCallExams() {
    try {

      // An empty string is used when nothing is stored; a stored value X gives the path
      // GPlus/Exams/X.
      String studentEmail = (String) MySharedPreference.getPreference(context, Constants.PREF_NAME_AUTHENTICATE, Constants.PREF_KEY_EMAIL_MOBILE, "");
      String studentExamsURL = "GPlus/Exams/" + studentEmail;
      ApiCalling.makeApiCall(context, studentExamsURL, "GET", RetrofitClient.makeHeaderValue(context), new Object(), true, new ApiCalling.ApiSuccessInterface() {
        @Override
        public void onSuccess(int resCode, String resMsg, String response) {
          try {

            ExamsRes examsRes = new Gson().fromJson(response, ExamsRes.class);

            // Both lists are replaced for each response, so a refresh never mixes old and new
            // exams, and an empty result leaves search inactive.
            examListArrayList = new ArrayList<ExamList>();
            examListArrayListSearch = new ArrayList<ExamList>();
            if (examsRes.getExamList() != null && examsRes.getExamList().size() > 0) {
              noDataFound.setVisibility(ViewStub.GONE);
              rvMockList.setVisibility(ViewStub.VISIBLE);

              // The displayed list is the response's own list. The search copy gets the same items
              // in a separate list, so filtering never loses entries.
              examListArrayList = (ArrayList<ExamList>) examsRes.getExamList();
              examListArrayListSearch.addAll(examListArrayList);
              rvMockList.setAdapter(mockAdapter(examListArrayList));
              rvMockList.setLayoutManager(new LinearLayoutManager(context));
              rvMockList.setHasFixedSize(true);
            } else {
              noDataFound.setVisibility(ViewStub.VISIBLE);
              rvMockList.setVisibility(ViewStub.GONE);
            }
          } catch (Exception e) {
            e.getLocalizedMessage();
            // Parse or view errors show the generic unexpected-error text instead of the exception
            // message.
            Functions.showSnackBar(context, context.getString(R.string.msg_unexpected_error));
          }
        }

        @Override
        public void onFailure(Throwable e) {
          // Uses the failure's message, or the generic string when that message is null or empty.
          Functions.showSnackBar(context, e.getMessage() == null || e.getMessage().isEmpty() ? context.getString(R.string.msg_unexpected_error) : e.getMessage());
        }
      });

    } catch (Exception e) {
      e.getLocalizedMessage();
    }
  }

  private void filter(String charText) {
    // Matching ignores case because the query and each exam name are both lowercased. Example:
    // "mAth" becomes "math" and keeps "Maths Mock 1". An empty query restores every exam in its
    // original order.
    charText = charText.toLowerCase(Locale.getDefault());
    examListArrayList.clear();
    if (charText.length() == 0) {
      examListArrayList.addAll(examListArrayListSearch);
    } else {
      for (ExamList exams : examListArrayListSearch) {

        if (exams.getExamName().toLowerCase().contains(charText.toLowerCase())) {
          examListArrayList.add(exams);
        }
      }
    }
    // The adapter shares examListArrayList, so this one full refresh shows the new contents.
    examAdapter.notifyDataSetChanged();
  }

  /**
   * Holds the four views of row_item; here tvExamName shows the exam name and tvQuestions stays
   * hidden.
   */
  private class ItemViewHolder extends RecyclerView.ViewHolder {
    private ImageView ivIcon;
    private TextView tvExamName;
    private TextView tvQuestions;
    private TextView tvStartTest;

    ItemViewHolder(View view) {
      super(view);
      ivIcon = view.findViewById(R.id.ivIcon);
      tvExamName = view.findViewById(R.id.tvExamName);
      tvQuestions = view.findViewById(R.id.tvQuestions);
      tvStartTest = view.findViewById(R.id.tvStartTest);
    }
  }


  /**
   * Posts the started exam's ID and the student's email or mobile to the count endpoint; on a 200
   * response it only logs, and on failure it shows a snackbar.
   */
  private void apiExamsCount(String examID) {
    try {

      // Uses the same stored email or mobile as the exam fetch, or an empty string when none is
      // stored.
      String studentEmail = (String) MySharedPreference.getPreference(context, Constants.PREF_NAME_AUTHENTICATE, Constants.PREF_KEY_EMAIL_MOBILE, "");
      ExamCountReq examCountReq = new ExamCountReq();
      examCountReq.setEmail(studentEmail);
      examCountReq.setExamId(examID);

      // A POST whose body is the request object; the flag passed here is false, unlike the true
      // used by the list fetch.
      ApiCalling.makeApiCall(context, "GPlus/ExamCount", "POST", RetrofitClient.makeHeaderValue(context), examCountReq, false, new ApiCalling.ApiSuccessInterface() {
        @Override
        public void onSuccess(int resCode, String resMsg, String response) {
          if (resCode == 200) {
            try {

              Log.d("examCount", "onSuccess: " + response);
              Log.d("examCount", "onSuccess: resMsg " + resMsg);
              Log.d("examCount", "onSuccess: resCode " + resCode);

            } catch (Exception e) {
              e.getLocalizedMessage();
            }
          }
        }

        @Override
        public void onFailure(Throwable e) {
          Functions.showSnackBar(context, e.getMessage() == null || e.getMessage().isEmpty() ? context.getString(R.string.msg_unexpected_error) : e.getMessage());
        }
      });

    } catch (Exception e) {
      e.getLocalizedMessage();
    }
  }
}
