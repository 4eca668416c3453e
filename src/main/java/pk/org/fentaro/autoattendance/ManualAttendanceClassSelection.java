/*
 * Lists the courses loaded from CentralDatabase in a RecyclerView so the user can pick one, then
 * opens ManualAttendance for that course, passing its title, dynamic student table title and
 * attendance counter as Intent extras. onCreate loads the list, builds the adapter and shows
 * either the list or the empty-state text. onCreateOptionsMenu adds a SearchView whose text
 * changes go to the adapter's searchClass, and the result switches between the list and a "no item
 * found" message. The menu callbacks use the views, adapter and courseModelList that onCreate
 * stores in fields.
 */
package pk.org.fentaro.autoattendance;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

public class ManualAttendanceClassSelection extends AppCompatActivity {

    /**
     * Keys for the extras put into the Intent that starts ManualAttendance; anything reading those
     * extras must use these same strings.
     */
    public static final String MANUAL_ATTENDANCE_COURSE_ATTENDANCE_COUNTER = "ManualAttendanceCourseAttendanceCounter";
    public static final String MANUAL_ATTENDANCE_CLASS_SELECTION_KEY = "ManualAttendanceClassSelectionKey";
    public static final String MANUAL_ATTENDANCE_DYNAMIC_TABLE_NAME_KEY = "ManualAttendanceDynamicTableNameKey";

    RecyclerView recyclerView;
    TextView textViewAutoAttendanceClassSelectionNoItemFound, textViewAutoAttendanceClassSelection;
    AutoAttendanceClassSelectionAdapter autoAttendanceClassSelectionAdapter;
    /**
     * Loaded once in onCreate; the click listener looks up the chosen course in this list by the
     * adapter position it receives.
     */
    List<CourseModel> courseModelList;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_auto_attendance_class_selection, menu);
        MenuItem findClass = menu.findItem(R.id.menu_auto_attendance_class_selection_search_view);

        SearchView searchView = (SearchView)findClass.getActionView();

        // The title is cleared while the search field is open so the expanded SearchView has room;
        // the close listener puts the title back.
        searchView.setOnSearchClickListener(v -> Objects.requireNonNull(getSupportActionBar()).setTitle(""));

        // On close the "no item found" text is hidden, and the empty-state text comes back only
        // when no courses exist at all. Returning false lets the SearchView run its default close
        // handling.
        searchView.setOnCloseListener(() -> {

            Objects.requireNonNull(getSupportActionBar()).setTitle("Classes");
            textViewAutoAttendanceClassSelectionNoItemFound.setVisibility(View.GONE);

            if (courseModelList.isEmpty()) {

                textViewAutoAttendanceClassSelection.setVisibility(View.VISIBLE);
            }

            return false;
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // The adapter receives the query and reports whether any course matched it.
                boolean found = autoAttendanceClassSelectionAdapter.searchClass(newText);

                // An empty query counts as a match, so clearing the field always brings the list
                // back. For example, typing "xyz" with no match hides the list and shows the
                // prefix string followed by 'xyz' in quotes.
                if(!found && newText.length() != 0) {

                    recyclerView.setVisibility(View.GONE);
                    textViewAutoAttendanceClassSelectionNoItemFound.setVisibility(View.VISIBLE);
                    textViewAutoAttendanceClassSelection.setVisibility(View.GONE);
                    textViewAutoAttendanceClassSelectionNoItemFound.setText(getResources().getString(R.string.current_enrollment_no_item_found_text_part_one).concat("'").concat(newText).concat("'"));
                }

                else {

                    // The empty-state text is not changed here; only the close listener shows it
                    // again.
                    textViewAutoAttendanceClassSelectionNoItemFound.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }

                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_attendance_class_selection);

        // The night-mode bits of uiMode choose the action bar colour. Any other value, such as
        // undefined, leaves the theme's default colour in place.
        int uiMode = getBaseContext().getResources().getConfiguration().uiMode;

        switch (uiMode & Configuration.UI_MODE_NIGHT_MASK) {

            case Configuration.UI_MODE_NIGHT_YES:

                Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dark_app_bar)));

                break;

            case Configuration.UI_MODE_NIGHT_NO:

                Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_case)));

        }

        textViewAutoAttendanceClassSelectionNoItemFound = findViewById(R.id.manual_attendance_class_selection_no_item_found_text_view);

        textViewAutoAttendanceClassSelection = findViewById(R.id.manual_attendance_class_selection_text_view);

        recyclerView = findViewById(R.id.manual_attendance_class_selection_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        courseModelList = CentralDatabase.getInstance(this).fetchCourse();

        autoAttendanceClassSelectionAdapter = new AutoAttendanceClassSelectionAdapter(courseModelList);

        recyclerView.setAdapter(autoAttendanceClassSelectionAdapter);

        recyclerView.setHasFixedSize(true);

        // The "no item found" text starts hidden. After that, either the list or the empty-state
        // text is shown, depending on whether any course was loaded.
        textViewAutoAttendanceClassSelectionNoItemFound.setVisibility(View.GONE);

        if(courseModelList.size() != 0) {

            recyclerView.setVisibility(View.VISIBLE);

            textViewAutoAttendanceClassSelection.setVisibility(View.GONE);
        }

        else {

            recyclerView.setVisibility(View.GONE);

            textViewAutoAttendanceClassSelection.setVisibility(View.VISIBLE);
        }

        // The adapter calls this with a row position. The same position is used to read the course
        // title, table title and counter from courseModelList before ManualAttendance starts.
        autoAttendanceClassSelectionAdapter.onAutoAttendanceClassSelectionClickListener = position -> {

            Intent intent = new Intent(ManualAttendanceClassSelection.this, ManualAttendance.class);

            intent.putExtra(MANUAL_ATTENDANCE_CLASS_SELECTION_KEY, courseModelList.get(position).getCourseTitle());

            intent.putExtra(MANUAL_ATTENDANCE_DYNAMIC_TABLE_NAME_KEY, courseModelList.get(position).getDynamicStudentTableTitle());

            intent.putExtra(MANUAL_ATTENDANCE_COURSE_ATTENDANCE_COUNTER, courseModelList.get(position).getCourseAttendanceCounter());

            startActivity(intent);
        };
    }
}
