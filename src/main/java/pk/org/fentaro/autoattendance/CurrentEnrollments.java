/*
 * Home screen listing every enrolled course from the database, with search, add, edit, delete and
 * open actions. onCreate fetches the courses and hands the list to CurrentEnrollmentAdapter, which
 * also fills its static backup; the activity and adapter then share that list object. Search text
 * goes to the adapter's in-place filter, while empty-state decisions are based on the full backup.
 * Edit and open convert the tapped filtered position into an index in the backup before passing it
 * on. Deleting removes the course row, every student's detail table and the course's student
 * table, then removes the course from both lists and from SharedPreferences.
 */
package pk.org.fentaro.autoattendance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

public class CurrentEnrollments extends AppCompatActivity {

    TextView textViewCurrentEnrollment, textViewCurrentEnrollmentNoItemFound;
    RecyclerView recyclerViewCurrentEnrollment;
    MenuItem menuItemAdd;
    /**
     * The same object the adapter displays, so after a search it holds only matching courses, and
     * callback positions index into it.
     */
    List<CourseModel> courseModelList;
    public CurrentEnrollmentAdapter currentEnrollmentAdapter;
    /**
     * Static, so it is shared across instances; it holds the tapped course's index in the whole
     * course list, which StudentEnrollmentAdapter indexes with it.
     */
    public static int currentCoursePosition;
    /**
     * Sentinel compared with deleteCourse's return value.
     */
    public final static long FAILED_ID = -1;
    /**
     * Intent extra keys for the course title, the student table name and the course's index in the
     * full backup list.
     */
    public final static String DYNAMIC_STUDENT_TABLE_NAME_KEY = "DynamicStudentTableNameKey", CURRENT_COURSE_TITLE_KEY = "CurrentCourseTitleKey", CURRENT_COURSE_POSITION_KEY = "CurrentCoursePositionKey";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_current_enrollment, menu);
        menuItemAdd = menu.findItem(R.id.menu_add_course);
        MenuItem searchItem = menu.findItem(R.id.menu_search_course);
        SearchView searchCourse = (SearchView) searchItem.getActionView();

        menuItemAdd.setOnMenuItemClickListener(item -> {
            Intent intent = new Intent(this, CourseEnrollment.class);
            startActivity(intent);
            // Returning false leaves the click unconsumed, so normal menu-item handling still runs
            // after the activity starts.
            return false;
        });

        // Expanding the search clears the title and hides the add item; the close listener
        // restores both.
        searchCourse.setOnSearchClickListener(v -> {
            //To make edit text appear for typing.
            Objects.requireNonNull(getSupportActionBar()).setTitle("");
            menuItemAdd.setVisible(false);
        });

        //Restores the title and add button after closing the search.
        searchCourse.setOnCloseListener(() -> {
            Objects.requireNonNull(getSupportActionBar()).setTitle("Current Enrollments");
            menuItemAdd.setVisible(true);
            textViewCurrentEnrollmentNoItemFound.setVisibility(View.GONE);
            // Decided from the full backup rather than the filtered list, so the empty text
            // appears only when no course exists at all.
            if (CurrentEnrollmentAdapter.courseModelListBackup.isEmpty()) {
                textViewCurrentEnrollment.setVisibility(View.VISIBLE);
            }
            // Returning false keeps SearchView's default close behaviour of clearing the query and
            // collapsing.
            return false;
        });

        searchCourse.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the shared list in place; the result is false when no title matched.
                boolean isCourseFound = currentEnrollmentAdapter.searchCourse(newText);
                // For example, "xyz" with no matching title hides the list and shows the no-item
                // message, while an empty query always shows the list.
                if (isCourseFound || newText.length() == 0) {
                    textViewCurrentEnrollmentNoItemFound.setVisibility(View.GONE);
                    recyclerViewCurrentEnrollment.setVisibility(View.VISIBLE);//To show view, when type existing text
                } else {
                    recyclerViewCurrentEnrollment.setVisibility(View.GONE);
                    textViewCurrentEnrollmentNoItemFound.setVisibility(View.VISIBLE);//Shows the no item found message.
                    textViewCurrentEnrollment.setVisibility(View.GONE);
                    String firstHalfTextOfNoItemFound = getResources().getString(R.string.current_enrollment_no_item_found_text_part_one);
                    // The message is the resource prefix followed by the query in single quotes,
                    // e.g. the prefix plus "'xyz'".
                    String noItemFoundText = firstHalfTextOfNoItemFound.concat("'").concat(newText).concat("'");
                    textViewCurrentEnrollmentNoItemFound.setText(noItemFoundText);
                }
                return false;
            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_enrollments);

        // Masking uiMode leaves yes, no or undefined; undefined keeps the theme's action bar
        // background.
        switch (getBaseContext().getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dark_app_bar)));
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_case)));
                break;
        }

        textViewCurrentEnrollment = findViewById(R.id.current_enrollment_text_view);
        textViewCurrentEnrollmentNoItemFound = findViewById(R.id.current_enrollment_no_item_found_text_view);
        recyclerViewCurrentEnrollment = findViewById(R.id.current_enrollments_recycler_view);
        recyclerViewCurrentEnrollment.setLayoutManager(new LinearLayoutManager(this));

        //We get courseModelList from database in Recycler View Container.
        courseModelList = CentralDatabase.getInstance(this).fetchCourse();
        textViewCurrentEnrollmentNoItemFound.setVisibility(View.GONE);
        // Creating the adapter also rebuilds the static backup from this freshly fetched list, so
        // the backup matches the database here.
        currentEnrollmentAdapter = new CurrentEnrollmentAdapter(courseModelList);
        recyclerViewCurrentEnrollment.setAdapter(currentEnrollmentAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerViewCurrentEnrollment.addItemDecoration(dividerItemDecoration);
        //To improve performance of the list.
        recyclerViewCurrentEnrollment.setItemViewCacheSize(CurrentEnrollmentAdapter.courseModelListBackup.size());
        recyclerViewCurrentEnrollment.setDrawingCacheEnabled(true);
        recyclerViewCurrentEnrollment.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerViewCurrentEnrollment.setHasFixedSize(true);

        //If there is no course record then the empty text replaces the recyclerview.
        if (CurrentEnrollmentAdapter.courseModelListBackup.size() != 0) {
            recyclerViewCurrentEnrollment.setVisibility(View.VISIBLE);
            textViewCurrentEnrollment.setVisibility(View.GONE);
        } else {
            recyclerViewCurrentEnrollment.setVisibility(View.GONE);
            textViewCurrentEnrollment.setVisibility(View.VISIBLE);
        }

        // Deletion runs in order: course row, then each student's detail table, then the course's
        // student table; the course leaves the lists only if the student table drop succeeds.
        currentEnrollmentAdapter.onCurrentEnrollmentsDeleteClickListener = position -> {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("Delete this course \"" + courseModelList.get(position).getCourseTitle() + "\" ?")
                    .setMessage("All students enrolled in this course will also be deleted.")
                    .setPositiveButton("Delete", (dialog, which) -> {
                        try {
                            CourseModel selectedCourseModel = courseModelList.get(position);
                            long successfullyDeleted = CentralDatabase.getInstance(this).deleteCourse(selectedCourseModel);
                            // CourseModel does not override equals, so indexOf finds this same
                            // object, giving back the tapped position.
                            int selectedCourseModelIndexInRecyclerViewList = courseModelList.indexOf(selectedCourseModel);
                            // If deleteCourse returns FAILED_ID, nothing else changes and the
                            // dialog simply closes.
                            if (successfullyDeleted != FAILED_ID) {
                                // The student table is read after the course row is gone; its name
                                // comes from the in-memory model.
                                List<StudentEnrollmentModel> studentList = CentralDatabase.getInstance(this).fetchStudent(courseModelList.get(selectedCourseModelIndexInRecyclerViewList).getDynamicStudentTableTitle());
                                //Drop the detail table of every student enrolled in this course.
                                for (StudentEnrollmentModel studentEnrollmentModel : studentList) {
                                    // Each detail table is identified by the student's id together
                                    // with the course's table name.
                                    CentralDatabase.getInstance(this).dropDetailTable(studentEnrollmentModel.getStudentId(), courseModelList.get(selectedCourseModelIndexInRecyclerViewList).getDynamicStudentTableTitle());
                                }
                                //Dropping this course's student table from central database.
                                boolean successfullyStudentTableDeleted = CentralDatabase.getInstance(this).dropStudentTable(selectedCourseModel.getDynamicStudentTableTitle());
                                if (successfullyStudentTableDeleted){
                                    // Removed from both the filtered list and the backup, so a
                                    // later search can't bring the course back.
                                    courseModelList.remove(selectedCourseModelIndexInRecyclerViewList);
                                    CurrentEnrollmentAdapter.courseModelListBackup.remove(selectedCourseModel);
                                    // Notifies only the removed row, so the other rows are not
                                    // rebound.
                                    currentEnrollmentAdapter.notifyItemRemoved(selectedCourseModelIndexInRecyclerViewList);
                                    SharedPreferences sharedPreferences = getSharedPreferences("SharedPreferencesFileNameKey", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                                    // Drops the key that CourseEnrollment wrote for this table.
                                    sharedPreferencesEditor.remove(selectedCourseModel.getDynamicStudentTableTitle()).apply();
                                }else {
                                    // At this point the course row and the detail tables are
                                    // already gone, but the course stays listed.
                                    Toast.makeText(CurrentEnrollments.this, "Unable to remove students from this course.", Toast.LENGTH_LONG).show();
                                }
                                // Checks the backup, so a search that merely filters everything
                                // out does not trigger the empty text.
                                if (CurrentEnrollmentAdapter.courseModelListBackup.size() == 0) {
                                    recyclerViewCurrentEnrollment.setVisibility(View.GONE);
                                    textViewCurrentEnrollment.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception only shows a toast; the dialog is still dismissed
                            // below.
                            Toast.makeText(this, "Please Wait! ", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }).setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    }).create();
            alertDialog.show();
        };

        currentEnrollmentAdapter.onCurrentEnrollmentsEditClickListener = (position -> {
            CourseModel selectedCourseModel = courseModelList.get(position);
            // The index is taken in the full backup, not the filtered list; e.g. if a search shows
            // only the third course at position 0, the value passed is 2.
            int selectedCourseModelIndexInRecyclerViewList = CurrentEnrollmentAdapter.courseModelListBackup.indexOf(selectedCourseModel);
            Intent intent = new Intent(this, EditCourseDetail.class);
            intent.putExtra(CURRENT_COURSE_TITLE_KEY, courseModelList.get(position).getCourseTitle());
            intent.putExtra(CURRENT_COURSE_POSITION_KEY, selectedCourseModelIndexInRecyclerViewList);
            startActivity(intent);
        });

        currentEnrollmentAdapter.onCurrentEnrollmentsClickListener = (position -> {
            // Converted to the backup index in the same way as for edit, so a filtered row 0
            // holding the third course stores 2.
            currentCoursePosition = CurrentEnrollmentAdapter.courseModelListBackup.indexOf(courseModelList.get(position));
            Intent intent = new Intent(this, StudentEnrollment.class);
            intent.putExtra(CURRENT_COURSE_TITLE_KEY, courseModelList.get(position).getCourseTitle());
            intent.putExtra(DYNAMIC_STUDENT_TABLE_NAME_KEY, courseModelList.get(position).getDynamicStudentTableTitle());
            startActivity(intent); //To jump in StudentEnrollment
        });
    }

    @Override
    protected void onRestart() {
        // Rebinds every row so the student counts read in onBindViewHolder are current; the course
        // list itself is not fetched again, so the attendance counts come from the models already
        // held.
        currentEnrollmentAdapter.notifyDataSetChanged();
        super.onRestart();
    }
}
