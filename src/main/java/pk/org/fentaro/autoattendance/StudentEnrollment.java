/*
 * Shows the students enrolled in one course and lets the user add, search, edit, open and delete
 * them. onCreate reads the course title and student table name from whichever of three extra sets
 * the launching screen filled, loads the rows through CentralDatabase and hands them to
 * StudentEnrollmentAdapter. onCreate also wires the adapter's delete, edit and row callbacks,
 * while onCreateOptionsMenu wires the add and search items. The activity and the adapter share one
 * List object that search rewrites in place. The adapter's static backup keeps the unfiltered
 * rows, and search, empty-state checks and deletion all consult it.
 */
package pk.org.fentaro.autoattendance;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

public class StudentEnrollment extends AppCompatActivity {
    /**
     * Keys under which this screen forwards the table name and course title to AddStudent,
     * EditStudentDetail and StudentDetailActivity, whichever launch extras it received.
     */
    public static final String STUDENT_ENROLLMENT_DYNAMIC_TABLE_TITLE_KEY = "StudentEnrollmentDynamicTableTitleKey";
    public static final String STUDENT_ENROLLMENT_COURSE_TITLE_KEY = "StudentEnrollmentCourseTitleKey";
    /**
     * Value from deleteStudent that marks a failed delete; any other return lets the dialog update
     * the lists and the view.
     */
    public static final long FAILED_ID = -1L;
    public static final String CURRENT_STUDENT_NAME_KEY = "CurrentStudentNameKey";
    public static final String CURRENT_STUDENT_ID_KEY = "CurrentStudentIdKey";
    public static final String CURRENT_STUDENT_POSITION_KEY = "CurrentStudentPositionKey";
    MenuItem menuItemAdd;
    TextView textViewStudentEnrollment;
    TextView textViewStudentEnrollmentNoItemFound;
    RecyclerView recyclerViewStudentEnrollment;
    /**
     * The same object the adapter displays, so while a query is active it holds only the matching
     * rows and callback positions index into it.
     */
    List<StudentEnrollmentModel> studentEnrollmentModelList;
    public StudentEnrollmentAdapter studentEnrollmentAdapter;
    // The course's student table, which also prefixes each student's detail table.
    String dynamicStudentTableTitle;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_current_enrollment, menu);

        menuItemAdd = menu.findItem(R.id.menu_add_course);
        MenuItem menuItemSearch = menu.findItem(R.id.menu_search_course);
        SearchView searchView = (SearchView) menuItemSearch.getActionView();
        // Forwards the direct-launch pair when both of its extras exist; otherwise the edit-copy
        // table key decides, and the enrollment-copy pair is the fallback. Each branch writes both
        // values under this class's own keys.
        menuItemAdd.setOnMenuItemClickListener(item -> {

            Intent intent = new Intent(StudentEnrollment.this, AddStudent.class);
            if (getIntent().getStringExtra("DynamicStudentTableNameKey") != null && getIntent().getStringExtra("CurrentCourseTitleKey")
                    != null) {
                intent.putExtra(STUDENT_ENROLLMENT_DYNAMIC_TABLE_TITLE_KEY, getIntent().getStringExtra("DynamicStudentTableNameKey"));
                intent.putExtra(STUDENT_ENROLLMENT_COURSE_TITLE_KEY, getIntent().getStringExtra("CurrentCourseTitleKey"));
            } else if (getIntent().getStringExtra("DynamicStudentTableTitleEditKeyCopy") != null) {
                intent.putExtra(STUDENT_ENROLLMENT_DYNAMIC_TABLE_TITLE_KEY, getIntent().getStringExtra("DynamicStudentTableTitleEditKeyCopy"));
                intent.putExtra(STUDENT_ENROLLMENT_COURSE_TITLE_KEY, getIntent().getStringExtra("StudentEnrollmentCourseTitleEditKeyCopy"));
            } else {
                intent.putExtra(STUDENT_ENROLLMENT_DYNAMIC_TABLE_TITLE_KEY, getIntent().getStringExtra("StudentEnrollmentDynamicTableTitleKeyCopy"));
                intent.putExtra(STUDENT_ENROLLMENT_COURSE_TITLE_KEY, getIntent().getStringExtra("StudentEnrollmentCourseTitleKeyCopy"));
            }

            startActivity(intent);
            // Returning false leaves the click unconsumed, so normal menu handling still runs
            // after AddStudent is started.
            return false;
        });

        // Opening search blanks the title and hides add; the close listener below restores both.
        searchView.setOnSearchClickListener(view -> {
            Objects.requireNonNull(getSupportActionBar()).setTitle("");
            menuItemAdd.setVisible(false);
        });

        searchView.setOnCloseListener(() -> {
            // Same key order as onCreate, so the restored title matches the one shown at launch.
            if (getIntent().getStringExtra("CurrentCourseTitleKey") != null) {
                Objects.requireNonNull(getSupportActionBar()).setTitle(getIntent().getStringExtra("CurrentCourseTitleKey"));
            } else if (getIntent().getStringExtra("StudentEnrollmentCourseTitleKeyCopy") != null) {
                Objects.requireNonNull(getSupportActionBar()).setTitle(getIntent().getStringExtra("StudentEnrollmentCourseTitleKeyCopy"));
            } else {
                Objects.requireNonNull(getSupportActionBar()).setTitle(getIntent().getStringExtra("StudentEnrollmentCourseTitleEditKeyCopy"));
            }
            menuItemAdd.setVisible(true);
            textViewStudentEnrollmentNoItemFound.setVisibility(View.GONE);
            // Tested against the backup, not the shown list, so the empty-course text comes back
            // only when the course has no students, not when a query merely matched nothing.
            if (StudentEnrollmentAdapter.studentEnrollmentModelListBackup.isEmpty()) {
                textViewStudentEnrollment.setVisibility(View.VISIBLE);
            }
            // Returning false keeps SearchView's default close handling.
            return false;
        });

        // Filters on every keystroke; submitting does nothing extra.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // searchStudent returns false only when nothing matched. An empty query restores
                // all rows, so false with length 0 means the course has no students.
                if (!(studentEnrollmentAdapter.searchStudent(query))) {
                    if (query.length() == 0) {
                        textViewStudentEnrollmentNoItemFound.setVisibility(View.GONE);
                        recyclerViewStudentEnrollment.setVisibility(View.VISIBLE);
                    } else {
                        // For the query "ab" with no matching name, the list hides and the message
                        // reads the resource text followed by 'ab' in single quotes.
                        recyclerViewStudentEnrollment.setVisibility(View.GONE);
                        textViewStudentEnrollmentNoItemFound.setVisibility(View.VISIBLE);
                        textViewStudentEnrollment.setVisibility(View.GONE);
                        textViewStudentEnrollmentNoItemFound.setText(getResources().getString(
                                        R.string.current_enrollment_no_item_found_text_part_one).concat("'")
                                .concat(query)
                                .concat("'"));
                    }
                } else {
                    textViewStudentEnrollmentNoItemFound.setVisibility(View.GONE);
                    recyclerViewStudentEnrollment.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_enrollment);

        // Only the explicit day and night modes recolour the action bar; any other value keeps the
        // theme's colour.
        switch (getBaseContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_case)));
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dark_app_bar)));
                break;
        }
        if (getIntent().getStringExtra("CurrentCourseTitleKey") != null) {
            Objects.requireNonNull(getSupportActionBar()).setTitle(getIntent().getStringExtra("CurrentCourseTitleKey"));
        } else if (getIntent().getStringExtra("StudentEnrollmentCourseTitleKeyCopy") != null) {
            Objects.requireNonNull(getSupportActionBar()).setTitle(getIntent().getStringExtra("StudentEnrollmentCourseTitleKeyCopy"));
        } else {
            Objects.requireNonNull(getSupportActionBar()).setTitle(getIntent().getStringExtra("StudentEnrollmentCourseTitleEditKeyCopy"));
        }
        textViewStudentEnrollment = findViewById(R.id.student_enrollment_text_view);
        textViewStudentEnrollmentNoItemFound = findViewById(R.id.student_enrollment_no_item_found_text_view);
        recyclerViewStudentEnrollment = findViewById(R.id.student_enrollments_recycler_view);
        recyclerViewStudentEnrollment.setLayoutManager(new LinearLayoutManager(this));

        // Resolved once here and reused by the detail-table drop and the row click. The order is
        // direct launch, then the enrollment copy, then the edit copy.
        if (getIntent().getStringExtra("DynamicStudentTableNameKey") != null) {
            dynamicStudentTableTitle = getIntent().getStringExtra("DynamicStudentTableNameKey");
        } else if (getIntent().getStringExtra("StudentEnrollmentDynamicTableTitleKeyCopy") != null) {
            dynamicStudentTableTitle = getIntent().getStringExtra("StudentEnrollmentDynamicTableTitleKeyCopy");
        } else {
            dynamicStudentTableTitle = getIntent().getStringExtra("DynamicStudentTableTitleEditKeyCopy");
        }
        // Runs on every creation, so returning here from add or edit screens that recreate the
        // activity shows fresh rows.
        studentEnrollmentModelList = CentralDatabase.getInstance(this).fetchStudent(dynamicStudentTableTitle);

        textViewStudentEnrollmentNoItemFound.setVisibility(View.GONE);
        // Constructing the adapter replaces the static backup with a copy of these rows, so the
        // empty checks below see this course only.
        studentEnrollmentAdapter = new StudentEnrollmentAdapter(studentEnrollmentModelList);
        recyclerViewStudentEnrollment.setAdapter(studentEnrollmentAdapter);
        recyclerViewStudentEnrollment.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerViewStudentEnrollment.setHasFixedSize(true);

        // Chooses between the list and the empty-course text from the backup, which at this point
        // equals the freshly loaded list.
        if (StudentEnrollmentAdapter.studentEnrollmentModelListBackup.size() != 0) {
            recyclerViewStudentEnrollment.setVisibility(View.VISIBLE);
            textViewStudentEnrollment.setVisibility(View.GONE);
        } else {
            recyclerViewStudentEnrollment.setVisibility(View.GONE);
            textViewStudentEnrollment.setVisibility(View.VISIBLE);
        }
        // position comes from the adapter and indexes the possibly filtered list, not the backup.
        studentEnrollmentAdapter.onStudentEnrollmentsDeleteClickListener = position -> {
            AlertDialog dialogDeleteStudent = new AlertDialog.Builder(StudentEnrollment.this)
                    .setCancelable(false)
                    .setTitle("Delete this student \"" + studentEnrollmentModelList.get(position).getStudentId() + "\" ?")
                    .setMessage("This action is permanent and can't be undone.")
                    .setPositiveButton("Delete", (dialogInterface, i) -> {
                        try {
                            // Held before any removal so the database delete, the index lookup and
                            // the backup removal all refer to one object.
                            StudentEnrollmentModel currentStudent = studentEnrollmentModelList.get(position);
                            long deleteStatus;
                            // Same key order as onCreate, so this names the same table as
                            // dynamicStudentTableTitle.
                            if (getIntent().getStringExtra("DynamicStudentTableNameKey") != null) {
                                deleteStatus = CentralDatabase.getInstance(this).
                                        deleteStudent(currentStudent, getIntent().
                                                getStringExtra("DynamicStudentTableNameKey"));
                            } else if (getIntent().getStringExtra("StudentEnrollmentDynamicTableTitleKeyCopy") != null) {
                                deleteStatus = CentralDatabase.getInstance(this).deleteStudent(currentStudent,
                                        getIntent().getStringExtra("StudentEnrollmentDynamicTableTitleKeyCopy"));
                            } else {
                                deleteStatus = CentralDatabase.getInstance(this).deleteStudent(currentStudent, getIntent().getStringExtra("DynamicStudentTableTitleEditKeyCopy"));
                            }

                            if (deleteStatus != FAILED_ID) {
                                // indexOf finds the row in the shown list; notifyItemRemoved needs
                                // that index to animate the right row.
                                int currentStudentIndex = studentEnrollmentModelList.indexOf(currentStudent);
                                // The detail table is named after the course's student table.
                                CentralDatabase.getInstance(this).
                                        dropDetailTable(studentEnrollmentModelList.get(position).getStudentId(),
                                                dynamicStudentTableTitle);
                                // Must come after dropDetailTable, which reads the id through
                                // position. Removing first would shift the list and drop the next
                                // student's table, or throw for the last row.
                                studentEnrollmentModelList.remove(currentStudentIndex);
                                // Removed by object so a later empty query does not restore the
                                // deleted student from the backup.
                                StudentEnrollmentAdapter.studentEnrollmentModelListBackup.remove(currentStudent);
                                studentEnrollmentAdapter.notifyItemRemoved(currentStudentIndex);
                                // The backup decides, so a filtered list that became empty does
                                // not show the empty-course text.
                                if (StudentEnrollmentAdapter.studentEnrollmentModelListBackup.size() == 0) {
                                    recyclerViewStudentEnrollment.setVisibility(View.GONE);
                                    textViewStudentEnrollment.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(StudentEnrollment.this,
                                    "Please Wait! " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        dialogInterface.dismiss();
                    })
                    .setNegativeButton("Cancel", (dialogInterface, i) -> dialogInterface.dismiss())
                    .create();
            dialogDeleteStudent.show();
        };

        studentEnrollmentAdapter.onStudentEnrollmentsEditClickListener = position -> {
            // The position points into the filtered list, so it is translated to the row's index
            // in the unfiltered backup. That index is what the edit screen receives, and it is -1
            // if the object is absent.
            StudentEnrollmentModel studentEnrollmentModel = studentEnrollmentModelList.get(position);
            int studentEnrollmentModelListBackupPosition;
            studentEnrollmentModelListBackupPosition = StudentEnrollmentAdapter.studentEnrollmentModelListBackup
                    .indexOf(studentEnrollmentModel);
            Intent intent = new Intent(StudentEnrollment.this, EditStudentDetail.class);

            // Checks the keys in the same order as onCreate, then forwards the chosen pair under
            // this class's keys.
            if (getIntent().getStringExtra("DynamicStudentTableNameKey") != null) {
                intent.putExtra(STUDENT_ENROLLMENT_DYNAMIC_TABLE_TITLE_KEY, getIntent().getStringExtra("DynamicStudentTableNameKey"));
                intent.putExtra(STUDENT_ENROLLMENT_COURSE_TITLE_KEY, getIntent().getStringExtra("CurrentCourseTitleKey"));
            } else if (getIntent().getStringExtra("StudentEnrollmentDynamicTableTitleKeyCopy") != null) {
                intent.putExtra(STUDENT_ENROLLMENT_DYNAMIC_TABLE_TITLE_KEY, getIntent().getStringExtra("StudentEnrollmentDynamicTableTitleKeyCopy"));
                intent.putExtra(STUDENT_ENROLLMENT_COURSE_TITLE_KEY, getIntent().getStringExtra("StudentEnrollmentCourseTitleKeyCopy"));
            } else {
                intent.putExtra(STUDENT_ENROLLMENT_DYNAMIC_TABLE_TITLE_KEY, getIntent().getStringExtra("DynamicStudentTableTitleEditKeyCopy"));
                intent.putExtra(STUDENT_ENROLLMENT_COURSE_TITLE_KEY, getIntent().getStringExtra("StudentEnrollmentCourseTitleEditKeyCopy"));
            }
            intent.putExtra(CURRENT_STUDENT_ID_KEY, studentEnrollmentModelList.get(position).getStudentId());
            intent.putExtra(CURRENT_STUDENT_NAME_KEY, studentEnrollmentModelList.get(position).getStudentName());
            intent.putExtra(CURRENT_STUDENT_POSITION_KEY, studentEnrollmentModelListBackupPosition);

            startActivity(intent);
        };
        // Opens the student's detail screen with the id, the name and the table title already
        // resolved in onCreate, rather than reading the extras again.
        studentEnrollmentAdapter.setStudentEnrollmentRowClickListener(new StudentEnrollmentAdapter.OnStudentEnrollmentRowClickListener() {
            @Override
            public void onStudentEnrollmentItemClick(View view, int position) {
                Toast.makeText(StudentEnrollment.this, "student click", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(StudentEnrollment.this, StudentDetailActivity.class);
                intent.putExtra(CURRENT_STUDENT_ID_KEY, studentEnrollmentModelList.get(position).getStudentId());
                intent.putExtra(CURRENT_STUDENT_NAME_KEY, studentEnrollmentModelList.get(position).getStudentName());
                intent.putExtra(STUDENT_ENROLLMENT_DYNAMIC_TABLE_TITLE_KEY, dynamicStudentTableTitle);
                if (!studentEnrollmentModelList.isEmpty()) {
                    startActivity(intent);
                } else {
                    Toast.makeText(StudentEnrollment.this, "No Record Found", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
