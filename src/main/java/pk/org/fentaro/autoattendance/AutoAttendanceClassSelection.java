package pk.org.fentaro.autoattendance;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

public class AutoAttendanceClassSelection extends AppCompatActivity {

    // data members
    // Keys
    public static final String CLASS_SELECTION_KEY = "ClassSelectionKey"; // This key is used to keep record of course which selected by user
    /**
     * Extra key for the dynamic student table name of the chosen course; Attendance has to read it
     * with this same string.
     */
    public static final String DYNAMIC_TABLE_NAME_KEY = "DynamicTableNameKey"; // This key is used to keep record of created dynamic table against selected course
    /**
     * Extra key for the course attendance counter, put as an int extra.
     */
    public static final String COURSE_ATTENDANCE_COUNTER = "CourseAttendanceCounter"; // This key is used to keep record of course attendance counter it will use in second activity

    // displays results obtained from search criteria
    TextView textViewAutoAttendanceClassSelectionNoItemFound;
    // shown when there are no courses
    TextView textViewAutoAttendanceClassSelection;

    // recycler adapter to hold data for course enrollment
    RecyclerView recyclerView;
    /**
     * Shares courseModelList with this activity; searchClass clears and refills that list in
     * place.
     */
    AutoAttendanceClassSelectionAdapter autoAttendanceClassSelectionAdapter;

    // to keep record of course history
    List<CourseModel> courseModelList;


    // This Method is used to make search view and add some action on it's close
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_auto_attendance_class_selection, menu);
        MenuItem searchClassMenuItem = menu.findItem(R.id.menu_auto_attendance_class_selection_search_view);
        SearchView searchClassSearchView = (SearchView) searchClassMenuItem.getActionView();
        searchClassSearchView.setOnSearchClickListener(v -> {
            // clear action bar title when search opens
            Objects.requireNonNull(getSupportActionBar()).setTitle("");
        });
        // listener for closing the search view
        searchClassSearchView.setOnCloseListener(() -> {
            // restore action bar title on close
            Objects.requireNonNull(getSupportActionBar()).setTitle("Classes");
            textViewAutoAttendanceClassSelectionNoItemFound.setVisibility(View.GONE);
            // courseModelList is the filtered list, so after a search that matched nothing it is
            // empty even when courses exist.
            if (courseModelList.isEmpty()) {
                textViewAutoAttendanceClassSelection.setVisibility(View.VISIBLE);
            }
            return false;
        });
        searchClassSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // search method in adapter class
                if (autoAttendanceClassSelectionAdapter.searchClass(newText) || newText.length() == 0) {
                    textViewAutoAttendanceClassSelectionNoItemFound.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    textViewAutoAttendanceClassSelectionNoItemFound.setVisibility(View.VISIBLE);
                    // Hidden so that only the no-match message shows, not the no-courses message.
                    textViewAutoAttendanceClassSelection.setVisibility(View.GONE);
                    textViewAutoAttendanceClassSelectionNoItemFound.setText(
                            getResources().getString(R.string.current_enrollment_no_item_found_text_part_one)
                                    .concat("'")
                                    .concat(newText)
                                    .concat("'")
                    );
                }
                // Returning false lets the SearchView keep its default handling of the text
                // change.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        // The search listeners above use fields set in onCreate, which runs before the options
        // menu is built.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_attendance_class_selection);


        // check device mode either dark or light mode then set action bar on base of mode
        int nightModeFlags = getBaseContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // Only the night-yes and night-no values are handled; an undefined night mode leaves the
        // action bar colour unchanged.
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                // it will run on night mode
                Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dark_app_bar)));
                break;

            case Configuration.UI_MODE_NIGHT_NO:
                // it will run on day mode
                Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_case)));
                break;
        }


        // finding view by id extracting it from XML
        textViewAutoAttendanceClassSelectionNoItemFound = findViewById(R.id.auto_attendance_class_selection_no_item_found_text_view); // displays results obtained from search criteria
        // shown when there are no courses
        textViewAutoAttendanceClassSelection = findViewById(R.id.auto_attendance_class_selection_text_view);

        //  find recycler view and set its layout manager
        recyclerView = findViewById(R.id.auto_attendance_class_selection_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // set its adapter with fetch data
        courseModelList = CentralDatabase.getInstance(this).fetchCourse();
        autoAttendanceClassSelectionAdapter = new AutoAttendanceClassSelectionAdapter(courseModelList);
        recyclerView.setAdapter(autoAttendanceClassSelectionAdapter);
        recyclerView.setHasFixedSize(true);
        // change the status of recycler view and displays text view
        textViewAutoAttendanceClassSelectionNoItemFound.setVisibility(View.GONE);
        // Chooses the list or the no-courses text; the no-match text always starts hidden.
        if (courseModelList.size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            textViewAutoAttendanceClassSelection.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            textViewAutoAttendanceClassSelection.setVisibility(View.VISIBLE);
        }


        // when user tap on any item on recycler view then lead the user to Attendance
        autoAttendanceClassSelectionAdapter.onAutoAttendanceClassSelectionClickListener = position -> {
            // to lead the user to the Attendance activity
            Intent intent = new Intent(this, Attendance.class);
            // retrieve courseTitle from list and pass it to next activity
            intent.putExtra(CLASS_SELECTION_KEY, courseModelList.get(position).getCourseTitle());
            // retrieve table name from list and pass it to next activity
            intent.putExtra(DYNAMIC_TABLE_NAME_KEY, courseModelList.get(position).getDynamicStudentTableTitle());
            // retrieve course attendance counter from list and pass it to next activity
            intent.putExtra(COURSE_ATTENDANCE_COUNTER, courseModelList.get(position).getCourseAttendanceCounter());
            // start activity
            startActivity(intent);
        };
    }
}
